/*
 * Holds one product kind's id, code, name and icon, set only by the constructor; icon is kept as
 * the stored string.
 */
package com.zalsato.database;

/**
 * One product kind of the kiosk (the kios produk table).
 */
public class KiosJenis {

    private int id;
    private String kode;
    private String nama;
    private String icon;

    public KiosJenis(int id, String kode, String nama, String icon) {
        this.id = id;
        this.kode = kode;
        this.nama = nama;
        this.icon = icon;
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
    public String getIcon() {
        return icon;
    }
}
