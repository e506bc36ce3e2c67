/*
 * Holds one downline reseller's id, code, name and balance, set only by the constructor; the
 * balance stays the stored string, so callers parse or format it.
 */
package com.zalsato.database;

/**
 * One downline reseller. saldo stays text, as stored.
 */
public class Downline {

    private int id;
    private String kode;
    private String nama;
    private String saldo;

    public Downline(int id, String kode, String nama, String saldo) {
        this.id = id;
        this.kode = kode;
        this.nama = nama;
        this.saldo = saldo;
    }

    public int getId() {
        return id;
    }
    public String getKode() {
        return kode;
    }
    public String getNama() {
        return nama;
    }
    public String getSaldo() {
        return saldo;
    }
}
