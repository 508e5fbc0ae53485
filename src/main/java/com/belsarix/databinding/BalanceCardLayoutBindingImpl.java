/*
 * Fills a balance card from one Balance: the member and payer names, two coloured rectangles, and
 * an amount text built from the symbol and the amount. setBalance stores the object and sets bit
 * 0. The Balance is not registered for change events, so later changes inside the same object
 * appear only after setBalance or invalidateAll runs again. executeBindings reads all six getters
 * together and writes all five bound views in one step.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsarix.BR;
import com.belsarix.R;

public class BalanceCardLayoutBindingImpl extends BalanceCardLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 6 to 9 hold untagged views. Slot 0 is the root and slots 1 to 5 are tagged views
        // with expressions.
        sViewsWithIds.put(R.id.card_view, 6);
        sViewsWithIds.put(R.id.col1, 7);
        sViewsWithIds.put(R.id.col2, 8);
        sViewsWithIds.put(R.id.arrow, 9);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final com.belsarix.drawables.RectangleView mboundView5;

    public BalanceCardLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots, numbered 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private BalanceCardLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[9]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (com.belsarix.drawables.RectangleView) bindings[1]
            );
        // The bound views with no public field (slots 0, 3 and 5) are kept privately here so
        // executeBindings can reach them.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (com.belsarix.drawables.RectangleView) bindings[5];
        this.mboundView5.setTag(null);
        this.memberName.setTag(null);
        this.payerName.setTag(null);
        this.rectangleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 (0x2) is the full-invalidation flag and falls within the 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.balance == variableId) {
            // The cast throws if a value of another type is passed for BR.balance.
            setBalance((com.belsarix.dto.Balance) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBalance(@Nullable com.belsarix.dto.Balance Balance) {
        this.mBalance = Balance;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.balance);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copies and clears the flags under the lock, so a setBalance running during binding
            // marks the next pass.
            mDirtyFlags = 0;
        }
        com.belsarix.dto.Balance balance = mBalance;
        java.lang.String balanceSymbol = null;
        java.lang.String balanceMemberName = null;
        java.lang.String balanceMemberColor = null;
        java.lang.String balancePayerName = null;
        float balanceAmount = 0f;
        java.lang.String balancePayerColor = null;
        java.lang.String balanceSymbolBalanceAmount = null;

        if ((dirtyFlags & 0x3L) != 0) {


            // With a null balance every string stays null and the amount stays 0f, so the amount
            // text becomes "null0.0". With symbol "$" and amount 12.5f it becomes "$12.5".
            if (balance != null) {
                // read balance.symbol
                balanceSymbol = balance.getSymbol();
                // read balance.memberName
                balanceMemberName = balance.getMemberName();
                // read balance.memberColor
                balanceMemberColor = balance.getMemberColor();
                // read balance.payerName
                balancePayerName = balance.getPayerName();
                // read balance.payerColor
                balancePayerColor = balance.getPayerColor();
                // read balance.amount
                balanceAmount = balance.getAmount();
            }

            // read balance.symbol + balance.amount
            balanceSymbolBalanceAmount = balanceSymbol + balanceAmount;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, balanceSymbolBalanceAmount);
            // mboundView5 gets the payer colour and rectangleView gets the member colour, each
            // passed as a String to setRectColor.
            this.mboundView5.setRectColor(balancePayerColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.memberName, balanceMemberName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.payerName, balancePayerName);
            this.rectangleView.setRectColor(balanceMemberColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): balance
        flag 1 (0x2L): null
    flag mapping end*/
}
