/*
 * Each field has a plain getter and setter. The setters store the given string without any check,
 * so null or empty values pass straight through to whatever reads them.
 */
package com.zalsato.model;

/**
 * Banner settings: five image urls, iklan6 and the banner colour. Every getter returns null until
 * its setter runs.
 */
public class IklanImage {

    /**
     * url1 to url5 are separate fields, not a list. Code that shows them in order must call each
     * getter by name, and any one that was never set stays null.
     */
    private String url1;
    private String url2;
    private String url3;
    private String url4;
    private String url5;
    private String iklan6;
    /**
     * The colour is held as text. Nothing here parses or checks its format, so a bad value only
     * fails where it is read.
     */
    private String iklanColor;

    public String getUrl1() {
        return url1;
    }
    public void setUrl1(String url1) {
        this.url1 = url1;
    }
    public String getUrl2() {
        return url2;
    }
    public void setUrl2(String url2) {
        this.url2 = url2;
    }
    public String getUrl3() {
        return url3;
    }
    public void setUrl3(String url3) {
        this.url3 = url3;
    }
    public String getUrl4() {
        return url4;
    }
    public void setUrl4(String url4) {
        this.url4 = url4;
    }
    public String getUrl5() {
        return url5;
    }
    public void setUrl5(String url5) {
        this.url5 = url5;
    }
    public String getIklan6() {
        return iklan6;
    }
    public void setIklan6(String iklan6) {
        this.iklan6 = iklan6;
    }
    public String getIklanColor() {
        return iklanColor;
    }
    public void setIklanColor(String iklanColor) {
        this.iklanColor = iklanColor;
    }
}
