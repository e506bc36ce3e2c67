/*
 * Holds five independent strings for a token entry in a Serializable object. All five start as
 * null, and each getter and setter simply reads or replaces one field without validation.
 */
package com.zalsato.model;

import java.io.Serializable;

public class HargaToken implements Serializable
{
    /**
     * No field has a default, so every getter returns null until its setter has been called.
     */
    private String token;
    private String tokenCek;
    private String tokenRegex;
    private String tokenGagal;
    private String tokenNama;

    public String getToken() {
        return token;
    }

    public String getTokenCek() {
        return tokenCek;
    }

    public void setTokenCek(String tokenCek) {
        this.tokenCek = tokenCek;
    }

    public String getTokenRegex() {
        return tokenRegex;
    }

    public void setTokenRegex(String tokenRegex) {
        this.tokenRegex = tokenRegex;
    }

    public String getTokenGagal() {
        return tokenGagal;
    }

    public void setTokenGagal(String tokenGagal) {
        this.tokenGagal = tokenGagal;
    }

    public String getTokenNama() {
        return tokenNama;
    }

    public void setTokenNama(String tokenNama) {
        this.tokenNama = tokenNama;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
