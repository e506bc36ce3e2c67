/*
 * Holds two strings, kode_dft and sukses_dft, in a Serializable object. Both start as null and are
 * read and written only through plain accessors.
 */
package com.zalsato.model;

import java.io.Serializable;

public class KodeDownDft implements Serializable {
    private String kode_dft;
    private String sukses_dft;

    public String getKode_dft() {
        return kode_dft;
    }

    public String getSukses_dft() {
        return sukses_dft;
    }

    public void setKode_dft(String kode_dft) {
        this.kode_dft = kode_dft;
    }

    public void setSukses_dft(String sukses_dft) {
        this.sukses_dft = sukses_dft;
    }
}
