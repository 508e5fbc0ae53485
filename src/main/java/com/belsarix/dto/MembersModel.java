package com.belsarix.dto;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.io.Serializable;

// Property ids passed to notifyPropertyChanged are the generated data-binding ids.
public class MembersModel extends BaseObservable implements  Serializable{

    String name;
    String initChar;
    String color;
    /**
     * amount is kept as text, so it is shown exactly as set and needs no number format here.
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
        // Each literal id must match the generated binding id for this property; a mismatch
        // refreshes another bound view or none.
        notifyPropertyChanged(24);
    }

    @Bindable
    public String getInitChar() {
        return initChar;
    }
    @Bindable
    public void setInitChar(String initChar) {
        this.initChar = initChar;
        notifyPropertyChanged(13);
    }


    @Bindable
    public String getColor() {
        return color;
    }

    @Bindable
    public void setColor(String color) {
        this.color = color;
        notifyPropertyChanged(3);
    }

    @Bindable
    public String getAmount() {
        return amount;
    }

    @Bindable
    public void setAmount(String amount) {
        this.amount = amount;
        notifyPropertyChanged(1);
    }
    @Bindable
    public String getSymbol() {
        return symbol;
    }

    @Bindable
    public void setSymbol(String symbol) {
        this.symbol = symbol;
        notifyPropertyChanged(33);
    }

    /**
     * The get prefix, used even for booleans, makes the bound property names editFlag, isSelected
     * and isAmountExpr.
     */
    @Bindable
    public boolean getEditFlag() {
        return editFlag;
    }

    @Bindable
    public void setEditFlag(boolean editFlag) {
        this.editFlag = editFlag;
        notifyPropertyChanged(9);
    }

    @Bindable
    public boolean getIsSelected() {
        return isSelected;
    }

    @Bindable
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        notifyPropertyChanged(15);
    }

    @Bindable
    public boolean getIsAmountExpr() {
        return isAmountExpr;
    }

    @Bindable
    public void setIsAmountExpr(boolean isAmountExpr) {
        this.isAmountExpr = isAmountExpr;
        notifyPropertyChanged(14);
    }
}
