/*
 * Keeps two strings for each of six name prefixes, a ...Nama value and a ...Data value, in a
 * Serializable object that can be carried in an Intent or Bundle. The Nama fields start as null,
 * while the Data fields start with fixed comma-separated strings, so a newly built object already
 * answers every Data getter. Each getter returns its field as stored, and each setter overwrites
 * it without any check.
 */
package com.zalsato.model;

import java.io.Serializable;

public class HargaData implements Serializable
{
    /**
     * These fields have no initializer, so each ...Nama getter returns null until its setter has
     * run.
     */
    private String axisNama;
    private String indosatNama;
    private String smartNama;
    private String telkomselNama;
    private String threeNama;
    private String xlNama;
    /**
     * Each default holds comma-separated entries; nothing in this class splits or checks them, so
     * that is left to whoever reads the getter.
     */
    private String axisData = "ch.ad,ch.ao";
    private String indosatData = "ch.idu,ch.ifc,ch.ifi";
    private String telkomselData = "ch.sd,ch.sdb";
    private String threeData = "ch.trd";
    private String xlData = "ch.xlx,ch.xlr";
    private String smartData = "ch.smd";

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

    //Paket data
    public String getAxisData() {

        return this.axisData;

    }

    public String getIndosatData() {

        return this.indosatData;

    }

    public String getSmartData() {

        return this.smartData;

    }

    public String getTelkomselData() {

        return this.telkomselData;

    }

    public String getThreeData() {

        return this.threeData;

    }

    public String getXlData() {

        return this.xlData;

    }

    /**
     * Replaces the preset default. After null or an empty string is set, the getter returns
     * exactly that, and the default is not restored.
     */
    public void setAxisData(String axisData) {
        this.axisData = axisData;
    }


    public void setIndosatData(String indosatData) {
        this.indosatData = indosatData;
    }

    public void setSmartData(String smartData) {
        this.smartData = smartData;
    }

    public void setTelkomselData(String telkomselData) {
        this.telkomselData = telkomselData;
    }

    public void setThreeData(String threeData) {
        this.threeData = threeData;
    }

    public void setXlData(String xlData) {
        this.xlData = xlData;
    }



}
