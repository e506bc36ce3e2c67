/*
 * Holds five strings in a serializable bean: regex_ppob, gagal_ppob, harga_ppob, nama_ppob and
 * bayar_ppob, each read and written through a single getter and setter. They start null, and no
 * value is checked.
 */
package com.zalsato.model;

import java.io.Serializable;

public class TagihPpob implements Serializable {

    // tagihan ppob
    private String regex_ppob;
    private String gagal_ppob;
    /**
     * harga_ppob is stored as text, so callers must convert it and handle null or malformed
     * content themselves.
     */
    private String harga_ppob;
    private String nama_ppob;
    private String bayar_ppob;

    public String getGagal_ppob() {
        return gagal_ppob;
    }

    public void setGagal_ppob(String gagal_ppob) {
        this.gagal_ppob = gagal_ppob;
    }

    public String getRegex_ppob() {
        return regex_ppob;
    }

    public void setRegex_ppob(String regex_ppob) {
        this.regex_ppob = regex_ppob;
    }

    public String getBayar_ppob() {
        return bayar_ppob;
    }

    public void setBayar_ppob(String bayar_ppob) {
        this.bayar_ppob = bayar_ppob;
    }

    public String getHarga_ppob() {
        return harga_ppob;
    }

    public String getNama_ppob() {
        return nama_ppob;
    }

    public void setHarga_ppob(String harga_ppob) {
        this.harga_ppob = harga_ppob;
    }

    public void setNama_ppob(String nama_ppob) {
        this.nama_ppob = nama_ppob;
    }
}
