/*
 * Holds three strings, kode_trf, kunci_trf and gagal_trf, in a Serializable object. All start as
 * null, and each accessor reads or replaces only its own field.
 */
package com.zalsato.model;

import java.io.Serializable;

public class KodeDownTrf implements Serializable {
    private String kode_trf;
    private String kunci_trf;
    private String gagal_trf;

    public String getKode_trf() {
        return kode_trf;
    }

    public String getKunci_trf() {
        return kunci_trf;
    }

    public void setKode_trf(String kode_trf) {
        this.kode_trf = kode_trf;
    }

    public void setKunci_trf(String kunci_trf) {
        this.kunci_trf = kunci_trf;
    }

    /**
     * gagal_trf is declared with the other fields but its accessors come after the rest; it
     * behaves the same way, starting null until set.
     */
    public String getGagal_trf() {
        return gagal_trf;
    }

    public void setGagal_trf(String gagal_trf) {
        this.gagal_trf = gagal_trf;
    }
}
