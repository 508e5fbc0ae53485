/*
 * Carries the form state for settling between a payer and a member: names, colors, amount,
 * currency with its symbol and choices, comment, the hasToPay text and an edit flag. Only amount
 * and comment are observable. The other setters store values without notifying, so a change made
 * after binding is not pushed to views.
 */
package com.belsarix.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.belsarix.BR;
import com.belsarix.fragments.SpinnerItemSelectedListener;

import java.util.ArrayList;

public class SettleExpenseModel extends BaseObservable {
    String payer, member, amount,
            currency, comment, symbol,
            hasToPay;
    String memberColor, payerColor;
    ArrayList<String> currencyList;
    SpinnerItemSelectedListener itemSelectedListener;
    /**
     * A plain flag with no notification; set it before binding if the layout reads it.
     */
    boolean isEdit;

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    @Bindable
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        // Compares references, not contents. Passing the same String object again fires nothing,
        // while an equal but separate String, such as a freshly typed "10", is still stored and
        // notified.
        if (this.amount != amount) {

            this.amount = amount;
            notifyPropertyChanged(BR.amount);
        }
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public ArrayList<String> getCurrencyList() {
        return currencyList;
    }

    public void setCurrencyList(ArrayList<String> currencyList) {
        this.currencyList = currencyList;
    }

    @Bindable
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        // Uses the same reference check as setAmount, so it notifies BR.comment whenever a
        // different String object arrives, even when the text is equal.
        if (this.comment != comment) {

            this.comment = comment;
            notifyPropertyChanged(BR.comment);
        }
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public SpinnerItemSelectedListener getItemSelectedListener() {
        return itemSelectedListener;
    }

    public void setItemSelectedListener(SpinnerItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public String getHasToPay() {
        return hasToPay;
    }

    public void setHasToPay(String hasToPay) {
        this.hasToPay = hasToPay;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public String getMemberColor() {
        return memberColor;
    }

    public void setMemberColor(String memberColor) {
        this.memberColor = memberColor;
    }

    public String getPayerColor() {
        return payerColor;
    }

    public void setPayerColor(String payerColor) {
        this.payerColor = payerColor;
    }
}
