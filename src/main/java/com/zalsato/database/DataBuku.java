package com.zalsato.database;

/**
 * One contact of the debt book. The name-only constructor leaves id 0 and alamat null.
 */
public class DataBuku {

    private int id;
    private String nama;
    private String alamat;

    public DataBuku(int id, String nama, String alamat) {
        this.id = id;
        this.nama = nama;
        this.alamat = alamat;
    }

    public DataBuku(String nama) {
        this.nama = nama;
    }

    public int getId() {
        return id;
    }
    public String getNama() {
        return nama;
    }
    public String getAlamat() {
        return alamat;
    }
}
