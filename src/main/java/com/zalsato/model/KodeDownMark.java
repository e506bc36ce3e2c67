/*
 * Holds twelve independent strings in a Serializable object: three numbered cek_markup,
 * hapus_markup and ubah_markup fields, plus one kunci field each for cek, hapus and ubah. Every
 * field starts as null. Each getter returns its field unchanged, and each setter overwrites only
 * its own field, so the numbered fields and their kunci value are never kept in step by this
 * class.
 */
package com.zalsato.model;

import java.io.Serializable;

public class KodeDownMark implements Serializable {
    /**
     * The numbered fields 1 to 3 are separate slots; nothing here requires all three to be set or
     * to differ.
     */
    private String cek_markup1;
    private String cek_markup2;
    private String cek_markup3;
    private String hapus_markup1;
    private String hapus_markup2;
    private String hapus_markup3;
    /**
     * Each kunci field sits apart from the markup fields it sits beside, and no setter updates the
     * kunci and markup values together.
     */
    private String kunci_cek;
    private String kunci_hapus;
    private String kunci_ubah;
    private String ubah_markup1;
    private String ubah_markup2;
    private String ubah_markup3;

    public String getCek_markup1(){
        return cek_markup1;
    }

    public String getCek_markup2(){
        return cek_markup2;
    }

    public String getCek_markup3(){
        return cek_markup3;
    }

    public String getHapus_markup1(){
        return hapus_markup1;
    }

    public String getHapus_markup2(){
        return hapus_markup2;
    }

    public String getHapus_markup3(){
        return hapus_markup3;
    }

    public String getKunci_cek(){
        return kunci_cek;
    }

    public String getKunci_hapus(){
        return kunci_hapus;
    }

    public String getKunci_ubah(){
        return kunci_ubah;
    }

    public String getUbah_markup1(){
        return ubah_markup1;
    }

    public String getUbah_markup2(){
        return ubah_markup2;
    }

    public String getUbah_markup3(){
        return ubah_markup3;
    }


    /**
     * Stores the value as given, null included, and touches no other field.
     */
    public void setCek_markup1(String cek_markup1){
        this.cek_markup1 = cek_markup1;
    }

    public void setCek_markup2(String cek_markup2){
        this.cek_markup2 = cek_markup2;
    }

    public void setCek_markup3(String cek_markup3){
        this.cek_markup3 = cek_markup3;
    }

    public void setHapus_markup1(String hapus_markup1){
        this.hapus_markup1 = hapus_markup1;
    }

    public void setHapus_markup2(String hapus_markup2){
        this.hapus_markup2 = hapus_markup2;
    }

    public void setHapus_markup3(String hapus_markup3){
        this.hapus_markup3 = hapus_markup3;
    }

    public void setKunci_cek(String kunci_cek){
        this.kunci_cek = kunci_cek;
    }

    public void setKunci_hapus(String kunci_hapus){
        this.kunci_hapus = kunci_hapus;
    }

    public void setKunci_ubah(String kunci_ubah){
        this.kunci_ubah = kunci_ubah;
    }

    public void setUbah_markup1(String ubah_markup1){
        this.ubah_markup1 = ubah_markup1;
    }

    public void setUbah_markup2(String ubah_markup2){
        this.ubah_markup2 = ubah_markup2;
    }

    public void setUbah_markup3(String ubah_markup3){
        this.ubah_markup3 = ubah_markup3;
    }
}
