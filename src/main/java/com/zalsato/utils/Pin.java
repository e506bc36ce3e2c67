/*
 * Serializable holder for one string, pin_trx, which is null until setPin_trx is called.
 */
package com.zalsato.utils;

import java.io.Serializable;

public class Pin implements Serializable {

    private String pin_trx;

    public String getPin_trx() {
        return pin_trx;
    }

    public void setPin_trx(String pin_trx) {
        this.pin_trx = pin_trx;
    }
}
