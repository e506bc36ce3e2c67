/*
 * Keeps seven String values, each with a preset default, that callers can read or replace one at a
 * time through getters and setters; no method compares or combines them. The defaults are field
 * initializers, so a fresh instance already holds all seven texts. Serializable lets any replaced
 * values be saved and restored with the object.
 */
package com.zalsato.model;

import java.io.Serializable;

public class KunciTrx implements Serializable{
    /**
     * Initializers run on construction, so a setter call is needed only to change a default, and
     * passing null replaces it with null.
     */
    private String tujuanSalah = "TUJUAN SALAH";

    private String pinSalah = "PIN salah";

    private String saldoKurang = "Saldo tidak cukup";

    private String gangguan = "Gangguan";

    private String diproses = "akan diproses";

    private String masihDiproses = "masih dalam proses";

    private String gagal = "GAGAL";

    public String getDiproses() {
        return diproses;
    }

    public String getGagal() {
        return gagal;
    }

    public String getGangguan() {
        return gangguan;
    }

    public String getMasihDiproses() {
        return masihDiproses;
    }

    public String getPinSalah() {
        return pinSalah;
    }

    public String getSaldoKurang() {
        return saldoKurang;
    }

    public String getTujuanSalah() {
        return tujuanSalah;
    }

    public void setDiproses(String diproses) {
        this.diproses = diproses;
    }

    public void setGagal(String gagal) {
        this.gagal = gagal;
    }

    public void setGangguan(String gangguan) {
        this.gangguan = gangguan;
    }

    public void setMasihDiproses(String masihDiproses) {
        this.masihDiproses = masihDiproses;
    }

    public void setPinSalah(String pinSalah) {
        this.pinSalah = pinSalah;
    }

    public void setSaldoKurang(String saldoKurang) {
        this.saldoKurang = saldoKurang;
    }

    public void setTujuanSalah(String tujuanSalah) {
        this.tujuanSalah = tujuanSalah;
    }
}
