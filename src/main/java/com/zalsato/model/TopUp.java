/*
 * Holds seven string settings in a serializable bean with one getter and one setter per field. The
 * constructor presets five of them to empty strings, while the other two start null, so the
 * null-safety of reads depends on which field is read. Setters replace values without checks and
 * can put null back into any field.
 */
package com.zalsato.model;

import java.io.Serializable;

public class TopUp implements Serializable {

    // top up
    private String kodeTiket;
    private String kodeAlfa;
    private String kodeIndo;
    private String tiketSukses;
    private String tiketGagal;
    /**
     * nominalRetail is held as text rather than a number, so any amount logic must parse it first.
     */
    private String nominalRetail;
    private String nomorRetail;

    /**
     * After construction, getKodeTiket, getKodeAlfa, getKodeIndo, getTiketSukses and getTiketGagal
     * return empty strings, not null. nominalRetail and nomorRetail are not assigned here and stay
     * null until their setters run.
     */
    public TopUp() {
        kodeTiket = "";
        kodeAlfa = "";
        kodeIndo = "";
        tiketSukses = "";
        tiketGagal = "";
    }

    public String getTiketGagal() {
        return tiketGagal;
    }

    public void setTiketGagal(String tiketGagal) {
        this.tiketGagal = tiketGagal;
    }

    public String getNominalRetail() {
        return nominalRetail;
    }

    public void setNominalRetail(String nominalRetail) {
        this.nominalRetail = nominalRetail;
    }

    public String getKodeAlfa() {
        return kodeAlfa;
    }

    public String getKodeIndo() {
        return kodeIndo;
    }

    public String getKodeTiket() {
        return kodeTiket;
    }

    public String getTiketSukses() {
        return tiketSukses;
    }

    public void setKodeAlfa(String kodeAlfa) {
        this.kodeAlfa = kodeAlfa;
    }

    public void setKodeIndo(String kodeIndo) {
        this.kodeIndo = kodeIndo;
    }

    public void setKodeTiket(String kodeTiket) {
        this.kodeTiket = kodeTiket;
    }

    public void setTiketSukses(String tiketSukses) {
        this.tiketSukses = tiketSukses;
    }

    public String getNomorRetail() {
        return nomorRetail;
    }

    public void setNomorRetail(String nomorRetail) {
        this.nomorRetail = nomorRetail;
    }
}
