/*
 * Holds one kiosk item's eight values, set only by the constructor with getters and no setters.
 * Price, stock and buy price stay strings, so parsing them, and failing on a non-number, happens
 * in the callers.
 */
package com.zalsato.database;

/**
 * One kiosk item. Prices and stock stay text, as stored; callers parse them.
 */
public class Kios {

    private int id;
    private String kode;
    private String nama;
    private String kodeProduk;
    private String harga;
    private String satuan;
    private String jumlah;
    private String beli;

    public Kios(int id, String kode, String nama, String kodeProduk, String harga, String satuan,
                String jumlah, String beli) {
        this.id = id;
        this.kode = kode;
        this.nama = nama;
        this.kodeProduk = kodeProduk;
        this.harga = harga;
        this.satuan = satuan;
        this.jumlah = jumlah;
        this.beli = beli;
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
    public String getKodeProduk() {
        return kodeProduk;
    }
    public String getHarga() {
        return harga;
    }
    public String getSatuan() {
        return satuan;
    }
    public String getJumlah() {
        return jumlah;
    }
    public String getBeli() {
        return beli;
    }
}
