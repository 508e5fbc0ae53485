/*
 * Holds one rate as plain fields.
 */
package com.belsarix.dto;

/**
 * An exchange rate: one srcCurrency is worth rate destCurrency.
 */
public class EXREntity {
    String srcCurrency;
    /**
     * destCurrency has only a setter and rate only a getter; both fields are package-private.
     */
    String destCurrency;
    float rate;

    public String getSrcCurrency() {
        return srcCurrency;
    }

    public void setSrcCurrency(String srcCurrency) {
        this.srcCurrency = srcCurrency;
    }

    public void setDestCurrency(String destCurrency) {
        this.destCurrency = destCurrency;
    }

    public float getRate() {
        return rate;
    }
}
