/*
 * Keeps five string settings in a serializable bean, each set and read through a plain getter and
 * setter with no checks. No constructor assigns them, so each starts null until set.
 */
package com.zalsato.model;

import java.io.Serializable;

public class RegexSaldo implements Serializable {

    // regex saldo
    private String formatCekSaldo;
    /**
     * formatCekSaldo is grouped with the four regex fields under one heading, but it is stored
     * like them, and nothing here links one value to another.
     */
    private String regexCekSaldo;
    private String regexGetSaldo;
    private String regexKurangSaldo;
    private String regexTambahSaldo;

    public String getFormatCekSaldo() {
        return formatCekSaldo;
    }

    public void setFormatCekSaldo(String formatCekSaldo) {
        this.formatCekSaldo = formatCekSaldo;
    }

    public String getRegexCekSaldo() {
        return regexCekSaldo;
    }

    public String getRegexGetSaldo() {
        return regexGetSaldo;
    }

    public String getRegexKurangSaldo() {
        return regexKurangSaldo;
    }

    public String getRegexTambahSaldo() {
        return regexTambahSaldo;
    }

    public void setRegexCekSaldo(String regexCekSaldo) {
        this.regexCekSaldo = regexCekSaldo;
    }

    public void setRegexGetSaldo(String regexGetSaldo) {
        this.regexGetSaldo = regexGetSaldo;
    }

    public void setRegexKurangSaldo(String regexKurangSaldo) {
        this.regexKurangSaldo = regexKurangSaldo;
    }

    public void setRegexTambahSaldo(String regexTambahSaldo) {
        this.regexTambahSaldo = regexTambahSaldo;
    }
}
