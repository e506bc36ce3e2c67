/*
 * Holds five strings in a serializable bean: regex_hp, gagal_hp, harga_hp, nama_hp and bayar_hp,
 * each with a direct getter and setter. Fields start null and are stored without checks.
 */
package com.zalsato.model;

import java.io.Serializable;

public class TagihHp implements Serializable {

    // tagihan hp
    private String regex_hp;
    private String gagal_hp;
    /**
     * harga_hp stays a String here, so the caller must parse it before doing any calculation with
     * it.
     */
    private String harga_hp;
    private String nama_hp;
    private String bayar_hp;

    public String getGagal_hp() {
        return gagal_hp;
    }

    public void setGagal_hp(String gagal_hp) {
        this.gagal_hp = gagal_hp;
    }

    public String getRegex_hp() {
        return regex_hp;
    }

    public void setRegex_hp(String regex_hp) {
        this.regex_hp = regex_hp;
    }

    public String getBayar_hp() {
        return bayar_hp;
    }

    public void setBayar_hp(String bayar_hp) {
        this.bayar_hp = bayar_hp;
    }

    public String getHarga_hp() {
        return harga_hp;
    }

    public String getNama_hp() {
        return nama_hp;
    }

    public void setHarga_hp(String harga_hp) {
        this.harga_hp = harga_hp;
    }

    public void setNama_hp(String nama_hp) {
        this.nama_hp = nama_hp;
    }
}
