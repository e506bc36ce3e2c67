/*
 * Holds eighteen string settings in one serializable bean. A caller fills it through setters, and
 * later code reads the same values back through getters, with no logic in between. No constructor
 * is declared and no field has an initializer, so every field is null until its setter runs, and
 * readers must handle null for anything not yet set. Setters store the given reference as is, with
 * no trimming, validation or pattern compilation, so a malformed or empty value only shows up in
 * the code that uses it. All fields are Strings, so the whole object can pass through Java
 * serialization intact.
 */
package com.zalsato.model;

import java.io.Serializable;

public class RegexInput implements Serializable {

    // tagihan
    private String regexSplit;
    /**
     * hargaSplit sits in the same group as the four regex fields and is stored the same way, as
     * raw text that nothing here parses or checks against the others.
     */
    private String hargaSplit;
    private String regexDobel;
    private String regexCek;
    private String regexSukses;

    // regex sn bulk
    private String regexSnBulk;

    // regex sn ppob
    private String regexSnPpob;

    // regex sn pgn
    private String regexSnPgn;

    // regex sn ecom
    private String regexSnEcom;

    // regex fisik
    private String regexFisik;

    // regex sn hp
    private String regexSnHp;

    // regex sn kredit
    private String regexSnKredit;

    // regex sn tv
    private String regexSnTv;

    // regex sn pasca
    private String regexSnPasca;

    // regex sn bpjs
    private String regexSnBpjs;

    // regex sn telkom
    private String regexSnTelkom;

    // regex sn pdam
    private String regexSnPdam;

    // regex sn token
    private String regexSnToken;

    /**
     * Accessors do not follow field order, and a getter can sit apart from its setter, as the
     * Kredit and Tv pairs show further down. Each of the eighteen fields still has exactly one
     * getter and one setter.
     */
    public String getRegexSnPgn() {
        return regexSnPgn;
    }

    public void setRegexSnPgn(String regexSnPgn) {
        this.regexSnPgn = regexSnPgn;
    }

    public String getRegexSnPpob() {
        return regexSnPpob;
    }

    public void setRegexSnPpob(String regexSnPpob) {
        this.regexSnPpob = regexSnPpob;
    }

    public String getRegexSnEcom() {
        return regexSnEcom;
    }

    public void setRegexSnEcom(String regexSnEcom) {
        this.regexSnEcom = regexSnEcom;
    }

    public String getRegexFisik() {
        return regexFisik;
    }

    public void setRegexFisik(String regexFisik) {
        this.regexFisik = regexFisik;
    }

    public String getRegexSnHp() {
        return regexSnHp;
    }

    public void setRegexSnHp(String regexSnHp) {
        this.regexSnHp = regexSnHp;
    }

    public String getRegexSnBulk() {
        return regexSnBulk;
    }

    public void setRegexSnBulk(String regexSnBulk) {
        this.regexSnBulk = regexSnBulk;
    }

    public String getRegexSnToken() {
        return regexSnToken;
    }

    public void setRegexSnToken(String regexSnToken) {
        this.regexSnToken = regexSnToken;
    }

    /**
     * getRegexSnTv comes between the Kredit getter and the Kredit setter. Moving methods around
     * changes nothing, because none of them depends on another.
     */
    public String getRegexSnKredit() {
        return regexSnKredit;
    }

    public String getRegexSnTv() {
        return regexSnTv;
    }

    public void setRegexSnKredit(String regexSnKredit) {
        this.regexSnKredit = regexSnKredit;
    }

    public void setRegexSnTv(String regexSnTv) {
        this.regexSnTv = regexSnTv;
    }

    public String getRegexCek() {
        return regexCek;
    }

    public void setRegexCek(String regexCek) {
        this.regexCek = regexCek;
    }

    public String getRegexSplit() {
        return regexSplit;
    }

    public void setRegexSplit(String regexSplit) {
        this.regexSplit = regexSplit;
    }

    public String getHargaSplit() {
        return hargaSplit;
    }

    public void setHargaSplit(String hargaSplit) {
        this.hargaSplit = hargaSplit;
    }

    public String getRegexSukses() {
        return regexSukses;
    }

    public void setRegexSukses(String regexSukses) {
        this.regexSukses = regexSukses;
    }

    public String getRegexDobel() {
        return regexDobel;
    }

    public void setRegexDobel(String regexDobel) {
        this.regexDobel = regexDobel;
    }

    public String getRegexSnPasca() {
        return regexSnPasca;
    }

    public void setRegexSnPasca(String regexSnPasca) {
        this.regexSnPasca = regexSnPasca;
    }

    public String getRegexSnBpjs() {
        return regexSnBpjs;
    }

    public void setRegexSnBpjs(String regexSnBpjs) {
        this.regexSnBpjs = regexSnBpjs;
    }

    public String getRegexSnTelkom() {
        return regexSnTelkom;
    }

    public void setRegexSnTelkom(String regexSnTelkom) {
        this.regexSnTelkom = regexSnTelkom;
    }

    public String getRegexSnPdam() {
        return regexSnPdam;
    }

    public void setRegexSnPdam(String regexSnPdam) {
        this.regexSnPdam = regexSnPdam;
    }
}
