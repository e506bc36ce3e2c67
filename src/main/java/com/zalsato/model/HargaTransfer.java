/*
 * Keeps, for six name prefixes, a ...Nama string and a ...Transfer string in a Serializable object
 * that can be carried in an Intent or Bundle. The Nama fields start as null. Four Transfer fields
 * start with comma-separated strings and two start empty, matching the Paket defaults in
 * HargaPaket entry for entry. Each getter returns the stored value, and each setter replaces it
 * without checks.
 */
package com.zalsato.model;

import java.io.Serializable;

public class HargaTransfer implements Serializable
{
    /**
     * These fields have no initializer, so each ...Nama getter yields null until its setter has
     * run.
     */
    private String axisNama;
    private String indosatNama;
    private String smartNama;
    private String telkomselNama;
    private String threeNama;
    private String xlNama;
    /**
     * The defaults are identical to those of HargaPaket, so changing one set here does not change
     * the other class; both must be edited together if they are meant to stay the same.
     */
    private String axisTransfer = "";
    private String indosatTransfer = "ch.it,ch.is";
    private String telkomselTransfer = "ch.sds,ch.stb,ch.st";
    private String threeTransfer = "ch.tt";
    private String xlTransfer = "ch.xt";
    private String smartTransfer = "";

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

    //Transfer Pulsa
    public String getAxisTransfer() {

        return this.axisTransfer;

    }

    public String getIndosatTransfer() {

        return this.indosatTransfer;

    }

    public String getSmartTransfer() {

        return this.smartTransfer;

    }

    public String getTelkomselTransfer() {

        return this.telkomselTransfer;

    }

    public String getThreeTransfer() {

        return this.threeTransfer;

    }

    public String getXlTransfer() {

        return this.xlTransfer;

    }



    /**
     * Overwrites the preset default with whatever is passed, null included, and the default is not
     * restored later.
     */
    public void setAxisTransfer(String axisTransfer) {
        this.axisTransfer = axisTransfer;
    }

    public void setIndosatTransfer(String indosatTransfer) {
        this.indosatTransfer = indosatTransfer;
    }

    public void setSmartTransfer(String smartTransfer) {
        this.smartTransfer = smartTransfer;
    }

    public void setTelkomselTransfer(String telkomselTransfer) {
        this.telkomselTransfer = telkomselTransfer;
    }

    public void setThreeTransfer(String threeTransfer) {
        this.threeTransfer = threeTransfer;
    }

    public void setXlTransfer(String xlTransfer) {
        this.xlTransfer = xlTransfer;
    }



}
