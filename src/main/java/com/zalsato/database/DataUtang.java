/*
 * Holds one record as an int id plus six string fields: name, date, code, number, price and sn.
 * The constructor sets all seven fields, and the getters and setters read or replace them one at a
 * time with no checks. Because price and date are kept as plain strings, no parsing or formatting
 * happens in this class.
 */
package com.zalsato.database;

public class DataUtang {

    private int id;
    private String nama;
    private String tgl;
    private String kode;
    private String nomor;
    private String harga;
    private String sn;

    public DataUtang(int id,String nama,String tgl,String kode,String nomor,String harga,String sn) {
        this.id    = id;
        this.nama   = nama;
        this.tgl = tgl;
        this.kode = kode;
        this.nomor    = nomor;
        this.harga = harga;
        this.sn = sn;

    }
    public void setNama(String nama) {
        this.nama = nama;
    }
    public String getNama() {
        return nama;
    }
    public void setKode(String kode) {
        this.kode = kode;
    }
    public void setHarga(String harga) {
        this.harga = harga;
    }
    public String getKode() {
        return kode;
    }
    public String getHarga() {
        return harga;
    }

    public int getId() {
        return id;
    }
    public String getNomor() {
        return nomor;
    }
    public String getSn() {
        return sn;
    }
    public String getTgl() {
        return tgl;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setNomor(String nomor) {
        this.nomor = nomor;
    }
    public void setSn(String sn) {
        this.sn = sn;
    }
    public void setTgl(String tgl) {
        this.tgl = tgl;
    }
}
