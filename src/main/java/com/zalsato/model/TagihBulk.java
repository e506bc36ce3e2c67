/*
 * Groups seven string settings in a serializable bean, read and written only through one getter
 * and one setter per field. No constructor sets defaults, so each value is null until assigned,
 * and setters store whatever reference they receive.
 */
package com.zalsato.model;

import java.io.Serializable;

public class TagihBulk implements Serializable {

    // tagihan bulk
    private String cek_bulk;
    private String bayar_bulk;
    private String kode_bulk;
    private String nama_bulk;
    private String jenis_bulk;
    private String gagal_bulk;
    /**
     * regexCekBulk is camel case while the other six fields use underscores. That gives mixed
     * accessor names such as getRegexCekBulk beside getCek_bulk, and any code that maps fields to
     * accessors by name must follow each spelling as written.
     */
    private String regexCekBulk;

    public String getJenis_bulk() {
        return jenis_bulk;
    }

    public void setJenis_bulk(String jenis_bulk) {
        this.jenis_bulk = jenis_bulk;
    }

    public String getGagal_bulk() {
        return gagal_bulk;
    }

    public void setGagal_bulk(String gagal_bulk) {
        this.gagal_bulk = gagal_bulk;
    }

    public String getBayar_bulk() {
        return bayar_bulk;
    }

    public String getCek_bulk() {
        return cek_bulk;
    }

    public String getKode_bulk() {
        return kode_bulk;
    }

    public String getNama_bulk() {
        return nama_bulk;
    }

    public void setBayar_bulk(String bayar_bulk) {
        this.bayar_bulk = bayar_bulk;
    }

    public void setKode_bulk(String kode_bulk) {
        this.kode_bulk = kode_bulk;
    }

    public void setCek_bulk(String cek_bulk) {
        this.cek_bulk = cek_bulk;
    }

    public void setNama_bulk(String nama_bulk) {
        this.nama_bulk = nama_bulk;
    }

    public String getRegexCekBulk() {
        return regexCekBulk;
    }

    public void setRegexCekBulk(String regexCekBulk) {
        this.regexCekBulk = regexCekBulk;
    }
}
