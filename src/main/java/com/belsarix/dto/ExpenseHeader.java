/*
 * Plain holder for one expense header, filled and read through setters and getters with no checks.
 */
package com.belsarix.dto;

/**
 * One row of EXPENSE_HEADER. type is 0 for an expense and 1 for a settlement; expCloudId is 0
 * until the server has assigned one.
 */
public class ExpenseHeader {
    /**
     * exp_id and group_id are separate from expCloudId, the id the server assigns.
     */
    long exp_id;
    long group_id;
    String currency;
    String comment;
    /**
     * The date is kept as text and is never parsed here.
     */
    String creation_date;
    long expCloudId;
    /**
     * type is a plain int; values other than 0 and 1 are not rejected.
     */
    int type;

    public long getExp_id() {
        return exp_id;
    }

    public void setExp_id(long exp_id) {
        this.exp_id = exp_id;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public long getExpCloudId() {
        return expCloudId;
    }

    public void setExpCloudId(long expCloudId) {
        this.expCloudId = expCloudId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
