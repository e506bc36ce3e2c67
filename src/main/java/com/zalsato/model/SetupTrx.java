/*
 * Stores six independent string settings in a serializable bean, each with its own getter and
 * setter. Every field starts null, and setters accept any string, including null or empty, without
 * checking.
 */
package com.zalsato.model;

import java.io.Serializable;

public class SetupTrx implements Serializable {

    // setup trx
    private String cek_trx;
    /**
     * cek_trx2 is a separate value. Setting cek_trx neither fills it nor makes either field fall
     * back to the other.
     */
    private String cek_trx2;
    private String cek_mutasi;
    /**
     * pin_format, pin_sukses and pin_gagal are kept as unrelated strings, and nothing here keeps
     * them consistent with one another.
     */
    private String pin_format;
    private String pin_sukses;
    private String pin_gagal;

    public String getCek_trx() {
        return cek_trx;
    }

    public void setCek_trx(String cek_trx) {
        this.cek_trx = cek_trx;
    }

    public String getCek_trx2() {
        return cek_trx2;
    }

    public void setCek_trx2(String cek_trx2) {
        this.cek_trx2 = cek_trx2;
    }

    public String getCek_mutasi() {
        return cek_mutasi;
    }

    public void setCek_mutasi(String cek_mutasi) {
        this.cek_mutasi = cek_mutasi;
    }

    public String getPin_format() {
        return pin_format;
    }

    public void setPin_format(String pin_format) {
        this.pin_format = pin_format;
    }

    public String getPin_sukses() {
        return pin_sukses;
    }

    public void setPin_sukses(String pin_sukses) {
        this.pin_sukses = pin_sukses;
    }

    public String getPin_gagal() {
        return pin_gagal;
    }

    public void setPin_gagal(String pin_gagal) {
        this.pin_gagal = pin_gagal;
    }
}
