/*
 * Two names for one settlement card, payer and payee, each null until set. The card holds no
 * amount, and nothing stops both names being the same.
 */
package com.belsarix.viewmodel;

import androidx.databinding.BaseObservable;

/**
 * Who pays whom on the settle expense screen. The setters notify nothing.
 */
public class SettleExpenseCardModel extends BaseObservable {

    String payer;
    String payee;

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }
}
