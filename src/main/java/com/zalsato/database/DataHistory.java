/*
 * Holds one transaction history row as read: id, date, code, number, price, sn and status, all but
 * the id kept as strings. Only status can change after construction, through setStatus.
 */
package com.zalsato.database;

/**
 * One transaction history row. harga and status stay text, as stored.
 */
public class DataHistory {

    private int id;
    private String tgl;
    private String kode;
    private String nomor;
    private String harga;
    private String sn;
    private String status;

    public DataHistory(int id, String tgl, String kode, String nomor, String harga, String sn,
                       String status) {
        this.id = id;
        this.tgl = tgl;
        this.kode = kode;
        this.nomor = nomor;
        this.harga = harga;
        this.sn = sn;
        this.status = status;
    }

    public int getId() {
        return id;
    }
    public String getTgl() {
        return tgl;
    }
    public String getKode() {
        return kode;
    }
    public String getNomor() {
        return nomor;
    }
    public String getHarga() {
        return harga;
    }
    public String getSn() {
        return sn;
    }
    public String getStatus() {
        return status;
    }
    /**
     * The only setter, so a row's status can be updated in place while its other columns stay as
     * loaded.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
