/*
 * Mutable holder filled by setters. totalAmount is a boxed Float, so it stays null rather than 0
 * until set, and getPayers returns the stored list itself.
 */
package com.belsarix.dto;

import java.util.ArrayList;

/**
 * The summary section of a report: one Payer per member, and the group's total.
 */
public class SummaryReport {
    ArrayList<Payer> payers;
    Float totalAmount;

    public ArrayList<Payer> getPayers() {
        return payers;
    }

    public void setPayers(ArrayList<Payer> payers) {
        this.payers = payers;
    }

    public void setTotalAmount(Float totalAmount) {
        this.totalAmount = totalAmount;
    }
}
