/*
 * Keeps, for six name prefixes, a ...Nama string and a ...Pulsa string in a Serializable object
 * that can be passed through an Intent or Bundle. Unlike the Data, Paket and Transfer holders,
 * this class gives none of its twelve fields a default. Every getter therefore returns null until
 * the matching setter has stored a value, and setters store what they receive without checks.
 */
package com.zalsato.model;

import java.io.Serializable;

public class HargaPulsa implements Serializable
{
    /**
     * All twelve fields start as null, so a reader must check for null or fill the fields before
     * use.
     */
    private String axisNama;
    private String indosatNama;
    private String smartNama;
    private String telkomselNama;
    private String threeNama;
    private String xlNama;
    /**
     * No preset strings here, in contrast to the comma-separated defaults that sibling classes
     * give their per-prefix fields.
     */
    private String axisPulsa;
    private String indosatPulsa;
    private String telkomselPulsa;
    private String threePulsa;
    private String xlPulsa;
    private String smartPulsa;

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

    //Pulsa
    public String getAxisPulsa() {

        return this.axisPulsa;

    }

    public String getIndosatPulsa() {

        return this.indosatPulsa;

    }

    public String getSmartPulsa() {

        return this.smartPulsa;

    }

    public String getTelkomselPulsa() {

        return this.telkomselPulsa;

    }

    public String getThreePulsa() {

        return this.threePulsa;

    }

    public String getXlPulsa() {

        return this.xlPulsa;

    }



    /**
     * Stores the value as given; a later call replaces it, and null is accepted.
     */
    public void setAxisPulsa(String axisPulsa) {
        this.axisPulsa = axisPulsa;
    }

    public void setIndosatPulsa(String indosatPulsa) {
        this.indosatPulsa = indosatPulsa;
    }

    public void setSmartPulsa(String smartPulsa) {
        this.smartPulsa = smartPulsa;
    }

    public void setTelkomselPulsa(String telkomselPulsa) {
        this.telkomselPulsa = telkomselPulsa;
    }

    public void setThreePulsa(String threePulsa) {
        this.threePulsa = threePulsa;
    }

    public void setXlPulsa(String xlPulsa) {
        this.xlPulsa = xlPulsa;
    }



}
