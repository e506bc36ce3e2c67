/*
 * Holds five strings in a serializable bean: regex_tv, gagal_tv, harga_tv, nama_tv and bayar_tv,
 * each with a plain getter and setter. Fields start null and accept any value.
 */
package com.zalsato.model;

import java.io.Serializable;

public class TagihTv implements Serializable {

    // tagihan tv
    private String regex_tv;
    private String gagal_tv;
    /**
     * harga_tv is kept as a String, so numeric use requires parsing by the caller.
     */
    private String harga_tv;
    private String nama_tv;
    private String bayar_tv;

    public String getGagal_tv() {
        return gagal_tv;
    }

    public void setGagal_tv(String gagal_tv) {
        this.gagal_tv = gagal_tv;
    }

    public String getRegex_tv() {
        return regex_tv;
    }

    public void setRegex_tv(String regex_tv) {
        this.regex_tv = regex_tv;
    }

    public String getBayar_tv() {
        return bayar_tv;
    }

    public void setBayar_tv(String bayar_tv) {
        this.bayar_tv = bayar_tv;
    }

    public String getHarga_tv() {
        return harga_tv;
    }

    public String getNama_tv() {
        return nama_tv;
    }

    public void setHarga_tv(String harga_tv) {
        this.harga_tv = harga_tv;
    }

    public void setNama_tv(String nama_tv) {
        this.nama_tv = nama_tv;
    }
}
