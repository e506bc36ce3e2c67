/*
 * Pairs a name string with a price string in a Serializable object. Both fields start as empty
 * strings rather than null, so the getters return null only if a setter stored it.
 */
package com.zalsato.model;

import java.io.Serializable;

public class HargaGame implements Serializable
{
    private String harga_game = "";
    private String nama_game = "";

    public String getHarga_game() {

    return this.harga_game;

  }

    public void setHarga_game(String harga_game) {

    this.harga_game = harga_game;

  }

    public String getNama_game() {

        return this.nama_game;

    }

    public void setNama_game(String nama_game)
    {
        this.nama_game = nama_game;
    }
}
