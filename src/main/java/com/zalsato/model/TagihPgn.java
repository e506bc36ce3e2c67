/*
 * Holds five strings in a serializable bean: regex_pgn, gagal_pgn, harga_pgn, nama_pgn and
 * bayar_pgn, each exposed by a plain getter and setter. They start null and are stored unchecked.
 */
package com.zalsato.model;

import java.io.Serializable;

public class TagihPgn implements Serializable {

    // tagihan pgn
    private String regex_pgn;
    private String gagal_pgn;
    /**
     * harga_pgn is a String, so parsing and null handling fall to whoever reads it.
     */
    private String harga_pgn;
    private String nama_pgn;
    private String bayar_pgn;

    public String getGagal_pgn() {
        return gagal_pgn;
    }

    public void setGagal_pgn(String gagal_pgn) {
        this.gagal_pgn = gagal_pgn;
    }

    public String getRegex_pgn() {
        return regex_pgn;
    }

    public void setRegex_pgn(String regex_pgn) {
        this.regex_pgn = regex_pgn;
    }

    public String getBayar_pgn() {
        return bayar_pgn;
    }

    public void setBayar_pgn(String bayar_pgn) {
        this.bayar_pgn = bayar_pgn;
    }

    public String getHarga_pgn() {
        return harga_pgn;
    }

    public String getNama_pgn() {
        return nama_pgn;
    }

    public void setHarga_pgn(String harga_pgn) {
        this.harga_pgn = harga_pgn;
    }

    public void setNama_pgn(String nama_pgn) {
        this.nama_pgn = nama_pgn;
    }
}
