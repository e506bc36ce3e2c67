/*
 * Holds five strings in a serializable bean: regex_ecom, gagal_ecom, harga_ecom, nama_ecom and
 * bayar_ecom, each with a plain getter and setter. All start null, and nothing is validated on the
 * way in.
 */
package com.zalsato.model;

import java.io.Serializable;

public class TagihEcom implements Serializable {

    // tagihan ecom
    private String regex_ecom;
    private String gagal_ecom;
    /**
     * harga_ecom is stored as text, so any arithmetic needs the caller to parse it and deal with
     * null or non-numeric content.
     */
    private String harga_ecom;
    private String nama_ecom;
    private String bayar_ecom;

    public String getGagal_ecom() {
        return gagal_ecom;
    }

    public void setGagal_ecom(String gagal_ecom) {
        this.gagal_ecom = gagal_ecom;
    }

    public String getRegex_ecom() {
        return regex_ecom;
    }

    public void setRegex_ecom(String regex_ecom) {
        this.regex_ecom = regex_ecom;
    }

    public String getBayar_ecom() {
        return bayar_ecom;
    }

    public void setBayar_ecom(String bayar_ecom) {
        this.bayar_ecom = bayar_ecom;
    }

    public String getHarga_ecom() {
        return harga_ecom;
    }

    public String getNama_ecom() {
        return nama_ecom;
    }

    public void setHarga_ecom(String harga_ecom) {
        this.harga_ecom = harga_ecom;
    }

    public void setNama_ecom(String nama_ecom) {
        this.nama_ecom = nama_ecom;
    }
}
