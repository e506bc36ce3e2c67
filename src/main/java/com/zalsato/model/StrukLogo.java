/*
 * Carries three strings, logoLay, logoUrl and akhiran, in a serializable bean with plain getters
 * and setters. Each starts null until set, and nothing here checks or parses them.
 */
package com.zalsato.model;

import java.io.Serializable;

public class StrukLogo implements Serializable {

    // logo struk
    private String logoLay;
    private String logoUrl;
    private String akhiran;

    public String getAkhiran() {
        return akhiran;
    }

    public void setAkhiran(String akhiran) {
        this.akhiran = akhiran;
    }

    public String getLogoLay() {
        return logoLay;
    }

    public void setLogoLay(String logoLay) {
        this.logoLay = logoLay;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
