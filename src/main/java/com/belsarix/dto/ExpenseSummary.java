/*
 * Plain holder for one listed expense. Its total is stored in amount as given, not computed from
 * the maps.
 */
package com.belsarix.dto;

import java.util.HashMap;

/**
 * One expense as listed: its total, and who paid and who shares how much. getPayers and
 * getMembers return the maps themselves, so changes to them change this summary.
 */
public class ExpenseSummary {
    long exp_id;
    String comment;
    String creation_date;
    String currency;
    /**
     * symbol is stored beside currency and is not derived from it.
     */
    String symbol;
    /**
     * Nothing here checks that the payers' or members' amounts add up to amount.
     */
    float amount;
    /**
     * expenseType is stored as given; no value is rejected.
     */
    int expenseType;
    /**
     * Both maps stay null until set, since no field here is initialised.
     */
    HashMap<String, Float> payers;
    HashMap<String, Float> members;

    public long getExp_id() {
        return exp_id;
    }

    public void setExp_id(long exp_id) {
        this.exp_id = exp_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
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

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public int getExpenseType() {
        return expenseType;
    }

    public void setExpenseType(int expenseType) {
        this.expenseType = expenseType;
    }

    public HashMap<String, Float> getPayers() {
        return payers;
    }

    public void setPayers(HashMap<String, Float> payers) {
        this.payers = payers;
    }

    public HashMap<String, Float> getMembers() {
        return members;
    }

    public void setMembers(HashMap<String, Float> members) {
        this.members = members;
    }
}
