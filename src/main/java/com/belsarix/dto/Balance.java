/*
 * Plain holder for one debt line. Each setter stores its value as given and each getter returns
 * it, with no check that the names, amount, currency and symbol agree.
 */
package com.belsarix.dto;

/**
 * memberName owes amount to payerName, in currency.
 */
public class Balance {
    String payerName;
    String memberName;
    float amount;
    String currency;
    /**
     * symbol is set apart from currency; nothing here derives one from the other.
     */
    String symbol;
    /**
     * Both colours are kept as strings and are not parsed here.
     */
    String payerColor;
    String memberColor;

    public String getPayerName() {
        return payerName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getPayerColor() {
        return payerColor;
    }

    public void setPayerColor(String payerColor) {
        this.payerColor = payerColor;
    }

    public String getMemberColor() {
        return memberColor;
    }

    public void setMemberColor(String memberColor) {
        this.memberColor = memberColor;
    }
}
