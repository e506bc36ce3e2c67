/*
 * Holds three strings, kode_ldl, kode_ldl2 and kunci_ldl, in a Serializable object that can be
 * passed in a Bundle. All three start as null.
 */
package com.zalsato.model;

import java.io.Serializable;

public class KodeDownList  implements Serializable  {
    /**
     * Each field is independent, with no link enforced between kode_ldl and kode_ldl2.
     */
    private String kode_ldl;
    private String kode_ldl2;
    private String kunci_ldl;

    public String getKode_ldl(){
        return kode_ldl;
    }

    public String getKode_ldl2(){
        return kode_ldl2;
    }

    public String getKunci_ldl(){
        return kunci_ldl;
    }

    public void setKode_ldl(String kode_ldl){
        this.kode_ldl = kode_ldl;
    }

    public void setKode_ldl2(String kode_ldl2){
        this.kode_ldl2 = kode_ldl2;
    }

    public void setKunci_ldl(String kunci_ldl){
        this.kunci_ldl = kunci_ldl;
    }
}
