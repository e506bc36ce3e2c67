/*
 * Holds eleven Strings and the switchPoin flag as a mutable bean, each with a getter and setter
 * and none derived from another. The Strings start null and switchPoin starts false until set. The
 * class does not implement Serializable, so writing an instance with Java object serialization
 * throws NotSerializableException.
 */
package com.zalsato.model;

public class PoinHadiah {
    /**
     * urlPoin1 to urlPoin5 are five separate fields rather than an array, so a sixth needs its own
     * field and accessor pair.
     */
    private String urlPoin1,urlPoin2,urlPoin3,urlPoin4,urlPoin5,
            cekPoin,tukarPoin,regexPoin,
            tukarSukses,tukarGagal,smsPoin;

    /**
     * The accessors for urlPoin3 to urlPoin5 come first, and those for urlPoin1 and urlPoin2 close
     * the class.
     */
    public String getUrlPoin3() {
        return urlPoin3;
    }

    public void setUrlPoin3(String urlPoin3) {
        this.urlPoin3 = urlPoin3;
    }

    public String getUrlPoin4() {
        return urlPoin4;
    }

    public void setUrlPoin4(String urlPoin4) {
        this.urlPoin4 = urlPoin4;
    }

    public String getUrlPoin5() {
        return urlPoin5;
    }

    public void setUrlPoin5(String urlPoin5) {
        this.urlPoin5 = urlPoin5;
    }

    public String getSmsPoin() {
        return smsPoin;
    }

    public void setSmsPoin(String smsPoin) {
        this.smsPoin = smsPoin;
    }

    /**
     * With no access modifier, any class in com.zalsato.model can write switchPoin directly,
     * bypassing the setter. It is false until set.
     */
    boolean switchPoin;

    public boolean isSwitchPoin() {
        return switchPoin;
    }

    public void setSwitchPoin(boolean switchPoin) {
        this.switchPoin = switchPoin;
    }

    public String getCekPoin() {
        return cekPoin;
    }

    public void setCekPoin(String cekPoin) {
        this.cekPoin = cekPoin;
    }

    public String getTukarPoin() {
        return tukarPoin;
    }

    public void setTukarPoin(String tukarPoin) {
        this.tukarPoin = tukarPoin;
    }

    /**
     * regexPoin is kept as a plain String and is never compiled or checked here, so a malformed
     * pattern is accepted.
     */
    public String getRegexPoin() {
        return regexPoin;
    }

    public void setRegexPoin(String regexPoin) {
        this.regexPoin = regexPoin;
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

    public String getUrlPoin1() {
        return urlPoin1;
    }

    public void setUrlPoin1(String urlPoin1) {
        this.urlPoin1 = urlPoin1;
    }

    public String getUrlPoin2() {
        return urlPoin2;
    }

    public void setUrlPoin2(String urlPoin2) {
        this.urlPoin2 = urlPoin2;
    }
}
