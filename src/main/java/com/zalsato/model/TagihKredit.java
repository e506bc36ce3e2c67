/*
 * Holds five strings in a serializable bean: regex_kredit, gagal_kredit, harga_kredit, nama_kredit
 * and bayar_kredit. Each has one getter and one setter that pass the reference straight through,
 * and each is null until set.
 */
package com.zalsato.model;

import java.io.Serializable;

public class TagihKredit implements Serializable {

    // tagihan kredit
    private String regex_kredit;
    private String gagal_kredit;
    /**
     * harga_kredit is kept as text with no numeric conversion, so null, empty or non-digit input
     * must be handled wherever it is parsed.
     */
    private String harga_kredit;
    private String nama_kredit;
    private String bayar_kredit;

    public String getGagal_kredit() {
        return gagal_kredit;
    }

    public void setGagal_kredit(String gagal_kredit) {
        this.gagal_kredit = gagal_kredit;
    }

    public String getRegex_kredit() {
        return regex_kredit;
    }

    public void setRegex_kredit(String regex_kredit) {
        this.regex_kredit = regex_kredit;
    }

    public String getBayar_kredit() {
        return bayar_kredit;
    }

    public void setBayar_kredit(String bayar_kredit) {
        this.bayar_kredit = bayar_kredit;
    }

    public String getHarga_kredit() {
        return harga_kredit;
    }

    public String getNama_kredit() {
        return nama_kredit;
    }

    public void setHarga_kredit(String harga_kredit) {
        this.harga_kredit = harga_kredit;
    }

    public void setNama_kredit(String nama_kredit) {
        this.nama_kredit = nama_kredit;
    }
}
