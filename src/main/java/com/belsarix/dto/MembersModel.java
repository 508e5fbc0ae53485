/*
 * Observable data-binding model for one member row, holding a display name, initial character,
 * colour, amount text, currency symbol and three boolean flags. Each setter stores its value and
 * then calls notifyPropertyChanged so that bound views refresh. Getters only return the field.
 * Implementing Serializable lets instances be written with Java serialization.
 */
package com.belsarix.dto;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.belsarix.BR;

import java.io.Serializable;

// Property ids passed to notifyPropertyChanged are the generated data-binding ids.
public class MembersModel extends BaseObservable implements  Serializable{

    String name;
    String initChar;
    String color;
    /**
     * Amount is held as a String, so any parsing into a number happens outside this model.
     */
    String amount;
    String symbol;
    boolean editFlag;
    boolean isSelected;
    boolean isAmountExpr;


    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public void setName(String name) {
        this.name = name;
        // The value is assigned before notifying because listeners re-read the getter when
        // notified. The reverse order would show the old value.
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public String getInitChar() {
        return initChar;
    }
    @Bindable
    public void setInitChar(String initChar) {
        this.initChar = initChar;
        notifyPropertyChanged(BR.initChar);
    }


    @Bindable
    public String getColor() {
        return color;
    }

    @Bindable
    public void setColor(String color) {
        this.color = color;
        notifyPropertyChanged(BR.color);
    }

    @Bindable
    public String getAmount() {
        return amount;
    }

    @Bindable
    public void setAmount(String amount) {
        this.amount = amount;
        notifyPropertyChanged(BR.amount);
    }
    @Bindable
    public String getSymbol() {
        return symbol;
    }

    @Bindable
    public void setSymbol(String symbol) {
        this.symbol = symbol;
        notifyPropertyChanged(BR.symbol);
    }

    /**
     * Boolean getters use a get prefix, so data binding names these properties editFlag,
     * isSelected and isAmountExpr, matching the BR ids used in the setters.
     */
    @Bindable
    public boolean getEditFlag() {
        return editFlag;
    }

    @Bindable
    public void setEditFlag(boolean editFlag) {
        this.editFlag = editFlag;
        notifyPropertyChanged(BR.editFlag);
    }

    @Bindable
    public boolean getIsSelected() {
        return isSelected;
    }

    @Bindable
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        notifyPropertyChanged(BR.isSelected);
    }

    @Bindable
    public boolean getIsAmountExpr() {
        return isAmountExpr;
    }

    @Bindable
    public void setIsAmountExpr(boolean isAmountExpr) {
        this.isAmountExpr = isAmountExpr;
        notifyPropertyChanged(BR.isAmountExpr);
    }
}
