/*
 * Holds the payer section of an expense page: the default currency, the currencies offered, the
 * spinner selection listener and the list of paying members. Every setter fires its BR property
 * change so bound spinners and lists refresh.
 */
package com.belsarix.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.belsarix.BR;
import com.belsarix.dto.MembersModel;
import com.belsarix.fragments.SpinnerItemSelectedListener;

import java.io.Serializable;
import java.util.ArrayList;

public class PayersModel extends BaseObservable implements Serializable {

    String defaultCurrency;
    ArrayList<String> currencyList;
    /**
     * Transient, so Java serialization skips it. After the model is deserialized this field is
     * null, and setItemSelectedListener must be called again before a spinner can report
     * selections.
     */
    transient SpinnerItemSelectedListener itemSelectedListener;
    ArrayList<MembersModel> payersList;

    @Bindable
    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    @Bindable
    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
        notifyPropertyChanged(BR.defaultCurrency);
    }

    @Bindable
    public ArrayList<String> getCurrencyList() {
        return currencyList;
    }

    @Bindable
    public void setCurrencyList(ArrayList<String> currencyList) {
        this.currencyList = currencyList;
        notifyPropertyChanged(BR.currencyList);
    }

    @Bindable
    public SpinnerItemSelectedListener getItemSelectedListener() {
        return itemSelectedListener;
    }

    @Bindable
    public void setItemSelectedListener(SpinnerItemSelectedListener spinnerItemSelectedListener) {
        itemSelectedListener = spinnerItemSelectedListener;
        notifyPropertyChanged(BR.itemSelectedListener);
    }

    @Bindable
    public ArrayList<MembersModel> getPayersList() {
        return payersList;
    }

    @Bindable
    public void setPayersList(ArrayList<MembersModel> payersList) {
        // Keeps the list reference, so later edits to the list reach views only after a fresh set.
        this.payersList = payersList;
        notifyPropertyChanged(BR.payersList);
    }
}
