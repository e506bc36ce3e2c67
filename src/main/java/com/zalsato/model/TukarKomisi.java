/*
 * Holds four string settings in a serializable bean, each with a getter and setter. The
 * constructor presets all four to empty strings, so reads return non-null values until a setter
 * stores null.
 */
package com.zalsato.model;

import java.io.Serializable;

public class TukarKomisi implements Serializable {

    // tukar komisi
    private String kodeTukar;
    private String kodeTukar2;
    private String tukarSukses;
    private String tukarGagal;

    /**
     * Every field is set to an empty string, so a freshly built instance never returns null from
     * its getters. A later setter call with null removes that guarantee for that field.
     */
    public TukarKomisi() {
        kodeTukar = "";
        kodeTukar2 = "";
        tukarSukses = "";
        tukarGagal = "";
    }

    public String getKodeTukar() {
        return kodeTukar;
    }

    public void setKodeTukar(String kodeTukar) {
        this.kodeTukar = kodeTukar;
    }

    public String getKodeTukar2() {
        return kodeTukar2;
    }

    public void setKodeTukar2(String kodeTukar2) {
        this.kodeTukar2 = kodeTukar2;
    }

    public String getTukarSukses() {
        return tukarSukses;
    }

    public void setTukarSukses(String tukarSukses) {
        this.tukarSukses = tukarSukses;
    }

    public String getTukarGagal() {
        return tukarGagal;
    }

    public void setTukarGagal(String tukarGagal) {
        this.tukarGagal = tukarGagal;
    }
}
