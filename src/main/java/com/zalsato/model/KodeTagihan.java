/*
 * Stores twenty String settings, named with suffixes such as Bpjs, Telkom, Pdam, Pasca and pln, as
 * a mutable bean that callers fill through setters and read back through getters. No method reads
 * one field to compute another, so the fields are independent and can be set in any order. There
 * is no constructor and no initializer, so every field starts null. Each setter stores its
 * argument unchanged, so null or empty values pass straight through. Every field is a String, so
 * implementing Serializable is enough for a filled instance to be written out and restored whole.
 */
package com.zalsato.model;

import java.io.Serializable;

public class KodeTagihan implements Serializable {
    /**
     * All twenty fields are private and each has exactly one getter and one setter, so adding a
     * field means adding both accessors by hand.
     */
    private String namaBpjs,namaTelkom,kodeBayarBpjs, kodeCekBpjs, kodeBayarTelkom,wilayahPdam,regex_bpjs,
            regex_pdam,regex_pln,regex_telkom,gagal_bpjs,gagal_pdam,gagal_pln,gagal_telkom,
            kodeCekPdam,kodeBayarPdam,kodeCekTelkom,kodeCekPasca,kodeBayarPasca,namaAdminPasca;

    public String getNamaBpjs() {
        return namaBpjs;
    }

    public void setNamaBpjs(String namaBpjs) {
        this.namaBpjs = namaBpjs;
    }

    public String getNamaTelkom() {
        return namaTelkom;
    }

    public void setNamaTelkom(String namaTelkom) {
        this.namaTelkom = namaTelkom;
    }

    /**
     * Accessors are neither kept next to their partners nor in declaration order. For example, the
     * gagal_ getters come before their setters, and setRegex_pln follows getRegex_pdam, so find a
     * pair by name rather than by position.
     */
    public String getGagal_bpjs() {
        return gagal_bpjs;
    }

    public String getGagal_pdam() {
        return gagal_pdam;
    }

    public String getGagal_pln() {
        return gagal_pln;
    }

    public String getGagal_telkom() {
        return gagal_telkom;
    }

    public void setGagal_bpjs(String gagal_bpjs) {
        this.gagal_bpjs = gagal_bpjs;
    }

    public void setGagal_pdam(String gagal_pdam) {
        this.gagal_pdam = gagal_pdam;
    }

    public void setGagal_pln(String gagal_pln) {
        this.gagal_pln = gagal_pln;
    }

    public void setGagal_telkom(String gagal_telkom) {
        this.gagal_telkom = gagal_telkom;
    }

    public String getRegex_pln() {
        return regex_pln;
    }

    /**
     * The regex_ values are kept as plain Strings and nothing here compiles or checks them, so a
     * malformed pattern is accepted and stored as given.
     */
    public String getRegex_bpjs() {
        return regex_bpjs;
    }

    public void setRegex_bpjs(String regex_bpjs) {
        this.regex_bpjs = regex_bpjs;
    }

    public String getRegex_pdam() {
        return regex_pdam;
    }

    public void setRegex_pln(String regex_pln) {
        this.regex_pln = regex_pln;
    }

    public String getRegex_telkom() {
        return regex_telkom;
    }

    public void setRegex_telkom(String regex_telkom) {
        this.regex_telkom = regex_telkom;
    }

    public void setRegex_pdam(String regex_pdam) {
        this.regex_pdam = regex_pdam;
    }

    public String getKodeCekPasca() {
        return kodeCekPasca;
    }

    public void setKodeCekPasca(String kodeCekPasca) {
        this.kodeCekPasca = kodeCekPasca;
    }

    public String getKodeBayarPasca() {
        return kodeBayarPasca;
    }

    public void setKodeBayarPasca(String kodeBayarPasca) {
        this.kodeBayarPasca = kodeBayarPasca;
    }

    public String getNamaAdminPasca() {
        return namaAdminPasca;
    }

    public void setNamaAdminPasca(String namaAdminPasca) {
        this.namaAdminPasca = namaAdminPasca;
    }

    public String getKodeBayarBpjs() {
        return kodeBayarBpjs;
    }

    public void setKodeBayarBpjs(String kodeBayarBpjs) {
        this.kodeBayarBpjs = kodeBayarBpjs;
    }

    public String getKodeCekBpjs() {
        return kodeCekBpjs;
    }

    public void setKodeCekBpjs(String kodeCekBpjs) {
        this.kodeCekBpjs = kodeCekBpjs;
    }

    public String getKodeBayarTelkom() {
        return kodeBayarTelkom;
    }

    public void setKodeCekTelkom(String kodeCekTelkom) {
        this.kodeCekTelkom = kodeCekTelkom;
    }

    public String getKodeCekTelkom() {
        return kodeCekTelkom;
    }

    public void setKodeBayarTelkom(String kodeBayarTelkom) {
        this.kodeBayarTelkom = kodeBayarTelkom;
    }

    public String getKodeBayarPdam() {
        return kodeBayarPdam;
    }

    public String getKodeCekPdam() {
        return kodeCekPdam;
    }

    public String getWilayahPdam() {
        return wilayahPdam;
    }

    /**
     * The Pdam setters sit after all three Pdam getters, and each one writes only the field its
     * name matches.
     */
    public void setKodeCekPdam(String kodeCekPdam) {
        this.kodeCekPdam = kodeCekPdam;
    }

    public void setKodeBayarPdam(String kodeBayarPdam) {
        this.kodeBayarPdam = kodeBayarPdam;
    }

    public void setWilayahPdam(String wilayahPdam) {
        this.wilayahPdam = wilayahPdam;
    }
}
