/*
 * Plain holder for one on-screen settlement line: two currency codes and three amount strings that
 * are already formatted. No arithmetic or conversion happens here, so the caller formats and
 * converts before setting. Nothing checks that the strings parse or match their currencies.
 */
package com.belsarix.viewmodel;

/**
 * One settlement line across currencies: hasToPay and settledAmount in sourceCurrency,
 * targetAmount in targetCurrency. Amounts are formatted strings.
 */
public class SettleInfoModel {

    String sourceCurrency;
    String targetCurrency;
    String hasToPay;
    String settledAmount;
    /**
     * Stored independently of hasToPay; no conversion here links the two.
     */
    String targetAmount;

    public String getSourceCurrency() {
        return sourceCurrency;
    }

    public void setSourceCurrency(String sourceCurrency) {
        this.sourceCurrency = sourceCurrency;
    }

    public String getTargetCurrency() {
        return targetCurrency;
    }

    public void setTargetCurrency(String targetCurrency) {
        this.targetCurrency = targetCurrency;
    }

    public String getHasToPay() {
        return hasToPay;
    }

    public void setHasToPay(String hasToPay) {
        this.hasToPay = hasToPay;
    }

    public String getSettledAmount() {
        return settledAmount;
    }

    public void setSettledAmount(String settledAmount) {
        this.settledAmount = settledAmount;
    }

    public String getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(String targetAmount) {
        this.targetAmount = targetAmount;
    }
}
