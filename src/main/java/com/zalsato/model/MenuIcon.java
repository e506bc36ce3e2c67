/*
 * Stores twenty String values whose names end in Url as a mutable Serializable bean, each with its
 * own getter and setter and none derived from another. Every field starts null because there is no
 * constructor and no initializer. Setters store what they are given without checking that it is a
 * URL or non-empty. The twenty prefixes (data, pulsa, paket, vdata and so on) are the same ones
 * MenuMenu uses for its Text fields.
 */
package com.zalsato.model;

import java.io.Serializable;

public class MenuIcon implements Serializable {
    /**
     * Default serialization writes these fields by name, so renaming one means a previously saved
     * instance no longer restores a value into it.
     */
    private String
            dataUrl,
            pulsaUrl,
            paketUrl,
            vdataUrl,
            plnUrl,
            bpjsUrl,
            telkomUrl,
            pdamUrl,
            walletUrl,
            gamesUrl, hpUrl,kreditUrl , tvUrl, bulkUrl,kiosUrl, ecomUrl,vtvUrl,vtkUrl,ppobUrl, pgnUrl
            ;

    /**
     * The vtk accessors come first although vtkUrl is declared near the end of the list; accessor
     * order has no effect on behavior.
     */
    public String getVtkUrl() {
        return vtkUrl;
    }

    public void setVtkUrl(String vtkUrl) {
        this.vtkUrl = vtkUrl;
    }

    public String getPulsaUrl() {
        return pulsaUrl;
    }

    public void setPulsaUrl(String pulsaUrl) {
        this.pulsaUrl = pulsaUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getPaketUrl() {
        return paketUrl;
    }

    public void setPaketUrl(String paketUrl) {
        this.paketUrl = paketUrl;
    }

    public String getVdataUrl() {
        return vdataUrl;
    }

    public void setVdataUrl(String vdataUrl) {
        this.vdataUrl = vdataUrl;
    }

    public String getPlnUrl() {
        return plnUrl;
    }

    public void setPlnUrl(String plnUrl) {
        this.plnUrl = plnUrl;
    }

    public String getBpjsUrl() {
        return bpjsUrl;
    }

    public void setBpjsUrl(String bpjsUrl) {
        this.bpjsUrl = bpjsUrl;
    }

    public String getTelkomUrl() {
        return telkomUrl;
    }

    public void setTelkomUrl(String telkomUrl) {
        this.telkomUrl = telkomUrl;
    }

    public String getPdamUrl() {
        return pdamUrl;
    }

    public void setPdamUrl(String pdamUrl) {
        this.pdamUrl = pdamUrl;
    }

    public String getWalletUrl() {
        return walletUrl;
    }

    public void setWalletUrl(String walletUrl) {
        this.walletUrl = walletUrl;
    }

    public String getGamesUrl() {
        return gamesUrl;
    }

    public void setGamesUrl(String gamesUrl) {
        this.gamesUrl = gamesUrl;
    }

    public String getHpUrl() {
        return hpUrl;
    }

    public void setHpUrl(String hpUrl) {
        this.hpUrl = hpUrl;
    }

    public String getKreditUrl() {
        return kreditUrl;
    }

    public void setKreditUrl(String kreditUrl) {
        this.kreditUrl = kreditUrl;
    }

    public String getTvUrl() {
        return tvUrl;
    }

    public void setTvUrl(String tvUrl) {
        this.tvUrl = tvUrl;
    }

    public String getBulkUrl() {
        return bulkUrl;
    }

    public void setBulkUrl(String bulkUrl) {
        this.bulkUrl = bulkUrl;
    }

    public String getEcomUrl() {
        return ecomUrl;
    }

    public void setEcomUrl(String ecomUrl) {
        this.ecomUrl = ecomUrl;
    }
    public String getVtvUrl() {
        return vtvUrl;
    }

    public void setVtvUrl(String vtvUrl) {
        this.vtvUrl = vtvUrl;
    }



    /**
     * Like every field here, pgnUrl and ppobUrl return null until their setters run.
     */
    public String getPgnUrl() {
        return pgnUrl;
    }

    public void setPgnUrl(String pgnUrl) {
        this.pgnUrl = pgnUrl;
    }

    public String getPpobUrl() {
        return ppobUrl;
    }

    public void setPpobUrl(String ppobUrl) {
        this.ppobUrl = ppobUrl;
    }

    /**
     * kiosUrl is declared in the middle of the list, but its accessors close the class.
     */
    public String getKiosUrl() {
        return kiosUrl;
    }

    public void setKiosUrl(String kiosUrl) {
        this.kiosUrl = kiosUrl;
    }




}
