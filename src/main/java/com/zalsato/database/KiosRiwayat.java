package com.zalsato.database;

/**
 * One saved cart line of the kiosk history. kode is "BELI" or "JUAL".
 */
public class KiosRiwayat {

    private int id;
    private String kode;
    private String nama;
    private String jumlah;
    private String total;
    private String tanggal;
    private String laba;

    public KiosRiwayat(int id, String kode, String nama, String jumlah, String total,
                       String tanggal, String laba) {
        this.id = id;
        this.kode = kode;
        this.nama = nama;
        this.jumlah = jumlah;
        this.total = total;
        this.tanggal = tanggal;
        this.laba = laba;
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
    public String getJumlah() {
        return jumlah;
    }
    public void setJumlah(String jumlah) {
        this.jumlah = jumlah;
    }
    public String getTotal() {
        return total;
    }
    public void setTotal(String total) {
        this.total = total;
    }
    public String getTanggal() {
        return tanggal;
    }
    public String getLaba() {
        return laba;
    }
    public void setLaba(String laba) {
        this.laba = laba;
    }
}
