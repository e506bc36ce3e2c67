/*
 * Serializable pair of boolean flags, donwline and buku_utang. No constructor sets them, so each
 * stays false until its setter is called.
 */
package com.zalsato.utils;

import java.io.Serializable;

public class Fitur implements Serializable {

    private boolean donwline;
    private boolean buku_utang;

    public void setDonwline(boolean donwline) {
        this.donwline = donwline;
    }

    public void setBuku_utang(boolean buku_utang) {
        this.buku_utang = buku_utang;
    }

    public boolean isBuku_utang() {
        return buku_utang;
    }

    public boolean isDonwline() {
        return donwline;
    }
}
