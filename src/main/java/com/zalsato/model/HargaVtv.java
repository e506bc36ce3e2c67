/*
 * Pairs a name string and a price string in a Serializable object. Both fields start as null, and
 * each accessor only reads or replaces its own field.
 */
package com.zalsato.model;

import java.io.Serializable;

public class HargaVtv implements Serializable
{
    private String harga_vtv;
    private String nama_vtv;

    public String getHarga_vtv() {

    return this.harga_vtv;

  }
    public String getNama_vtv() {

        return this.nama_vtv;

    }

    public void setHarga_vtv(String harga_vtv)
    {
        this.harga_vtv = harga_vtv;
    }
    public void setNama_vtv(String nama_vtv)
    {
        this.nama_vtv = nama_vtv;
    }
}
