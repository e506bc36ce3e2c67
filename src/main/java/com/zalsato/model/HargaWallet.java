/*
 * Pairs a name string and a price string in a Serializable object. Both fields start as null, and
 * the setters store whatever they receive, with no parsing or null check.
 */
package com.zalsato.model;

import java.io.Serializable;

public class HargaWallet implements Serializable
{
    private String harga_wallet;
    private String nama_wallet;

    public String getHarga_wallet() {

        return this.harga_wallet;

    }
    public String getNama_wallet() {

        return this.nama_wallet;

    }

    public void setHarga_wallet(String harga_wallet)
    {
        this.harga_wallet = harga_wallet;
    }
    public void setNama_wallet(String nama_wallet)
    {
        this.nama_wallet = nama_wallet;
    }
}
