/*
 * Keeps, for six name prefixes, a ...Nama string and a ...Paket string in a Serializable object
 * that can be passed through an Intent or Bundle. The Nama fields start as null. Four Paket fields
 * start with comma-separated strings and two start empty; these are the same defaults the Transfer
 * fields of HargaTransfer use. Getters return the stored value and setters overwrite it without
 * validation.
 */
package com.zalsato.model;

import java.io.Serializable;

public class HargaPaket implements Serializable
{
    /**
     * These fields have no initializer, so each ...Nama getter returns null until its setter is
     * called.
     */
    private String axisNama;
    private String indosatNama;
    private String smartNama;
    private String telkomselNama;
    private String threeNama;
    private String xlNama;
    /**
     * Defaults differ per prefix: two are empty strings and four hold comma-separated entries. A
     * caller that expects every prefix to have entries must handle the empty ones.
     */
    private String axisPaket = "";
    private String indosatPaket = "ch.it,ch.is";
    private String telkomselPaket = "ch.sds,ch.stb,ch.st";
    private String threePaket = "ch.tt";
    private String xlPaket = "ch.xt";
    private String smartPaket = "";

    public String getAxisNama() {
        return this.axisNama;
    }
    public String getIndosatNama() {
        return this.indosatNama;
    }
    public String getSmartNama() {
        return this.smartNama;
    }
    public String getTelkomselNama() {
        return this.telkomselNama;
    }

    public String getThreeNama() {
        return this.threeNama;
    }

    public String getXlNama() {
        return this.xlNama;
    }

    public void setAxisNama(String axisNama)
    {
        this.axisNama = axisNama;
    }
    public void setIndosatNama(String indosatNama)
    {
        this.indosatNama = indosatNama;
    }
    public void setSmartNama(String smartNama)
    {
        this.smartNama = smartNama;
    }
    public void setTelkomselNama(String telkomselNama)
    {
        this.telkomselNama = telkomselNama;
    }
    public void setThreeNama(String threeNama)
    {
        this.threeNama = threeNama;
    }
    public void setXlNama(String xlNama)
    {
        this.xlNama = xlNama;
    }

    //Paket
    public String getAxisPaket() {

        return this.axisPaket;

    }

    public String getIndosatPaket() {

        return this.indosatPaket;

    }

    public String getSmartPaket() {

        return this.smartPaket;

    }

    public String getTelkomselPaket() {

        return this.telkomselPaket;

    }

    public String getThreePaket() {

        return this.threePaket;

    }

    public String getXlPaket() {

        return this.xlPaket;

    }



    /**
     * Overwrites the preset default as given, including null, and the original value cannot be
     * recovered from this object afterward.
     */
    public void setAxisPaket(String axisPaket) {
        this.axisPaket = axisPaket;
    }

    public void setIndosatPaket(String indosatPaket) {
        this.indosatPaket = indosatPaket;
    }

    public void setSmartPaket(String smartPaket) {
        this.smartPaket = smartPaket;
    }

    public void setTelkomselPaket(String telkomselPaket) {
        this.telkomselPaket = telkomselPaket;
    }

    public void setThreePaket(String threePaket) {
        this.threePaket = threePaket;
    }

    public void setXlPaket(String xlPaket) {
        this.xlPaket = xlPaket;
    }



}
