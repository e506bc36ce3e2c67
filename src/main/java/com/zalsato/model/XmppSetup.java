/*
 * Holds nine string settings in a serializable bean, six under one heading and three under a
 * second, each with a getter and setter. No constructor sets defaults, so every field is null
 * until assigned, and setters store values without checks.
 */
package com.zalsato.model;

import java.io.Serializable;

public class XmppSetup implements Serializable {

    // setup xmpp
    private String host;
    private String resource;
    private String namaServer;
    private String regis;
    private String nomorCenter;
    private String cs;

    // setup tambahan
    private String cs_center;
    /**
     * cs_center and wa_center are separate from cs and nomorCenter above, and setting one pair
     * does not fill the other.
     */
    private String wa_center;
    /**
     * parallel is stored as text rather than a boolean or number, so whatever reads it has to
     * interpret and convert the value, including a null or empty one.
     */
    private String parallel;

    public String getWa_center() {
        return wa_center;
    }

    public void setWa_center(String wa_center) {
        this.wa_center = wa_center;
    }

    public String getCs_center() {
        return cs_center;
    }

    public void setCs_center(String cs_center) {
        this.cs_center = cs_center;
    }

    public String getCs() {
        return cs;
    }

    public String getNomorCenter() {
        return nomorCenter;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public void setNomorCenter(String nomorCenter) {
        this.nomorCenter = nomorCenter;
    }

    public String getParallel() {
        return parallel;
    }

    public void setParallel(String parallel) {
        this.parallel = parallel;
    }

    public String getHost() {
        return host;
    }

    public String getResource() {
        return resource;
    }

    public String getNamaServer() {
        return namaServer;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setNamaServer(String namaServer) {
        this.namaServer = namaServer;
    }

    public String getRegis() {
        return regis;
    }

    public void setRegis(String regis) {
        this.regis = regis;
    }
}
