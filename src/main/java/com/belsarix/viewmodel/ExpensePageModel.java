/*
 * Holds observable state for an expense page: the comment, the creation date, payer and currency
 * state in a PayersModel, the page listeners and a list of members. Each setter stores its value
 * and fires the matching BR property change so bound views refresh. The class is Serializable, so
 * every non-transient field must also be serializable when the model is written out.
 */
package com.belsarix.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.belsarix.BR;
import com.belsarix.dto.MembersModel;
import com.belsarix.listeners.ExpensePageListeners;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpensePageModel extends BaseObservable implements Serializable {
    String comment;
    String creationDate;
    PayersModel payersModel;
    ExpensePageListeners listeners;
    ArrayList<MembersModel> membersModels;

    @Bindable
    public String getComment() {
        return comment;
    }

    @Bindable
    public void setComment(String comment) {
        this.comment = comment;
        notifyPropertyChanged(BR.comment);
    }

    @Bindable
    public PayersModel getPayersModel() {
        return payersModel;
    }

    @Bindable
    public void setPayersModel(PayersModel payersModel) {
        this.payersModel = payersModel;
        notifyPropertyChanged(BR.payersModel);
    }

    @Bindable
    public ExpensePageListeners getListeners() {
        return listeners;
    }

    @Bindable
    public void setListeners(ExpensePageListeners listeners) {
        this.listeners = listeners;
        notifyPropertyChanged(BR.listeners);
    }

    @Bindable
    public ArrayList<MembersModel> getMembersModels() {
        return membersModels;
    }

    @Bindable
    public void setMembersModels(ArrayList<MembersModel> membersModels) {
        // Stores the caller's list itself. Adding or removing entries later changes what views
        // read, but no change fires until this setter is called again.
        this.membersModels = membersModels;
        notifyPropertyChanged(BR.membersModels);
    }

    @Bindable
    public String getCreationDate() {
        return creationDate;
    }

    @Bindable
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
        notifyPropertyChanged(BR.creationDate);
    }
}
