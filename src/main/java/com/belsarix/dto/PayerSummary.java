/*
 * Mutable holder for one member's figures in one currency. Both floats default to 0. Nothing here
 * links amount to debtAmount or checks the currency string.
 */
package com.belsarix.dto;

/**
 * What one member paid in one currency.
 */
public class PayerSummary {
    String payerName;
    float amount;
    float debtAmount;
    String currency;

    public String getPayerName() {
        return payerName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getDebtAmount() {
        return debtAmount;
    }

    public void setDebtAmount(float debtAmount) {
        this.debtAmount = debtAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
