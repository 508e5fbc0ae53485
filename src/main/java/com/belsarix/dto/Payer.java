/*
 * Mutable per-payer summary holding a name, currency symbol, colour and three float amounts, plus
 * a shared comparator that orders payers by amount. Fields are package-private, so classes in this
 * package can read them without the accessors.
 */
package com.belsarix.dto;

import java.util.Comparator;

public class Payer {
    String payerName;
    String symbol;
    float amount;
    float summaryAmount;
    float debtAmount;
    String color;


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

    public float getSummaryAmount() {
        return summaryAmount;
    }

    public void setSummaryAmount(float summaryAmount) {
        this.summaryAmount = summaryAmount;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public float getDebtAmount() {
        return debtAmount;
    }

    public void setDebtAmount(float debtAmount) {
        this.debtAmount = debtAmount;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Sorting with this comparator looks only at amount and ignores summaryAmount and debtAmount.
     */
    public static Comparator<Payer> AmountComparator = new Comparator<Payer>() {
        @Override
        public int compare(Payer p1, Payer p2) {
            // Float.compare gives ascending order. For example, amounts 5.0 and 12.5 give a
            // negative result. NaN counts as greater than every other value, so NaN amounts sort
            // last.
            return Float.compare(p1.amount, p2.amount);
        }

    };
}
