package com.zalsato.database;

/**
 * One row of the produk table.
 */
public class Produk {

    private int id;
    private String kode;
    private String nama;

    public Produk(int id, String kode, String nama) {
        this.id = id;
        this.kode = kode;
        this.nama = nama;
    }

    public int getId() {
        return id;
    }
    public String getKode() {
        return kode;
    }
}
