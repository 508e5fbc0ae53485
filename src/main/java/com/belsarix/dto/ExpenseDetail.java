/*
 * Mutable holder pairing an expense id with a member id and a float amount, exposed through plain
 * getters and setters that do no validation.
 */
package com.belsarix.dto;

public class ExpenseDetail {

    long exp_id;

    String member_id;
    float amount;

    public long getExp_id() {
        return exp_id;
    }

    public void setExp_id(long exp_id) {
        this.exp_id = exp_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
