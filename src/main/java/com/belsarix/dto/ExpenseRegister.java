/*
 * Plain holder for one expense record, read and written through getters and setters with no checks
 * on its maps, dates or type.
 */
package com.belsarix.dto;

import java.util.HashMap;

/**
 * An expense as stored in the change register and exchanged with the server. payerMap and
 * membersMap map member names to amounts; type is 0 for an expense and 1 for a settlement.
 */
public class ExpenseRegister {
    long exp_id;
    long group_id;
    /**
     * The record carries both the group_id and the server's group_cloudId.
     */
    long group_cloudId;
    /**
     * exp_cloud_id has a getter but no setter; only code in this package, or reflection, can fill
     * it.
     */
    long exp_cloud_id;
    String comment;
    String currency;
    /**
     * The setters keep the given map itself and the getters return it, so a caller that changes a
     * map changes this record.
     */
    HashMap<String, Float> payerMap;
    HashMap<String, Float> membersMap;
    /**
     * Both dates are kept as text and are not parsed here.
     */
    String create_date;
    String update_date;
    /**
     * owner is a plain string with no format enforced here.
     */
    String owner;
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

    public long getGroup_cloudId() {
        return group_cloudId;
    }

    public void setGroup_cloudId(long group_cloudId) {
        this.group_cloudId = group_cloudId;
    }

    public long getExp_cloud_id() {
        return exp_cloud_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public HashMap<String, Float> getPayerMap() {
        return payerMap;
    }

    public void setPayerMap(HashMap<String, Float> payerMap) {
        this.payerMap = payerMap;
    }

    public HashMap<String, Float> getMembersMap() {
        return membersMap;
    }

    public void setMembersMap(HashMap<String, Float> membersMap) {
        this.membersMap = membersMap;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
