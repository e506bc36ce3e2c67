/*
 * Serializable holder for three text values: nama_toko, alamat and iklan_toko. No constructor
 * takes them, so each stays null until its setter is called.
 */
package com.zalsato.utils;

import java.io.Serializable;

public class DataToko implements Serializable {

    private String nama_toko;
    private String alamat;
    private String iklan_toko;

    public String getIklan_toko() {
        return iklan_toko;
    }

    public void setIklan_toko(String iklan_toko) {
        this.iklan_toko = iklan_toko;
    }

    public String getAlamat() {
        return alamat;
    }

    public String getNama_toko() {
        return nama_toko;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public void setNama_toko(String nama_toko) {
        this.nama_toko = nama_toko;
    }
}
