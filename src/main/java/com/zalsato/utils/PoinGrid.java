/*
 * Holds one reward entry as four strings: poin_hadiah, kode_hadiah, nama_hadiah and image_hadiah.
 * Equality and hashing use kode_hadiah alone. Entries with the same code therefore count as the
 * same entry in sets and list searches, even if their points, name or image differ.
 */
package com.zalsato.utils;

import java.util.Objects;

public class PoinGrid {

    private String poin_hadiah;
    private String kode_hadiah;
    private String nama_hadiah;
    private String image_hadiah;

    public PoinGrid(String poin_hadiah, String kode_hadiah, String nama_hadiah,
                    String image_hadiah) {
        this.poin_hadiah = poin_hadiah;
        this.kode_hadiah = kode_hadiah;
        this.nama_hadiah = nama_hadiah;
        this.image_hadiah = image_hadiah;
    }


    public String getKode_hadiah() {
        return kode_hadiah;
    }

    public void setKode_hadiah(String kode_hadiah) {
        this.kode_hadiah = kode_hadiah;
    }

    public String getPoin_hadiah() {
        return poin_hadiah;
    }

    public void setPoin_hadiah(String poin_hadiah) {
        this.poin_hadiah = poin_hadiah;
    }

    public String getImage_hadiah() {
        return image_hadiah;
    }

    public void setImage_hadiah(String image_hadiah) {
        this.image_hadiah = image_hadiah;
    }

    public String getNama_hadiah() {
        return nama_hadiah;
    }

    public void setNama_hadiah(String nama_hadiah) {
        this.nama_hadiah = nama_hadiah;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PoinGrid poinGrid = (PoinGrid) o;
        // kode_hadiah must be non-null on the receiving object, since it is dereferenced here. If
        // the argument's value is null, the comparison returns unequal. hashCode accepts null
        // through Objects.hash.
        return kode_hadiah.equals(poinGrid.kode_hadiah);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kode_hadiah);
    }
}
