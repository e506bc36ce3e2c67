/*
 * Pairs a name string and a price string in a Serializable object. Both start as null, unlike
 * HargaGame's empty-string defaults, so callers must handle null before setters run.
 */
package com.zalsato.model;

import java.io.Serializable;

public class HargaVtk implements Serializable
{
    private String harga_vtk;
    private String nama_vtk;

    public String getHarga_vtk() {
    return this.harga_vtk;

  }

    public void setHarga_vtk(String harga_vtk) {
    this.harga_vtk = harga_vtk;

  }

    public String getNama_vtk() {

        return this.nama_vtk;

    }

    public void setNama_vtk(String nama_vtk)
    {
        this.nama_vtk = nama_vtk;
    }
}
