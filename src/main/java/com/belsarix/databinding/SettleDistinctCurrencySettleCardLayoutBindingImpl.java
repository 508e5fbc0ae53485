/*
 * Shows a SettleInfoModel as three texts, each a currency followed by one space and an amount
 * string. textView gets the source currency and hasToPay, textView2 the source currency and
 * settledAmount, and the third text the target currency and targetAmount. setSettleInfoModel sets
 * dirty bit 0x1, invalidateAll sets 0x2, and executeBindings takes the bits under the lock and
 * rebuilds all three texts. The model is not observed, so edits inside it appear only after
 * another set or invalidateAll.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belsarix.BR;
import com.belsarix.R;

public class SettleDistinctCurrencySettleCardLayoutBindingImpl extends SettleDistinctCurrencySettleCardLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 4 and 5 hold the two guidelines. Slots 0 to 3 are the root and the three text
        // views.
        sViewsWithIds.put(R.id.guideline23, 4);
        sViewsWithIds.put(R.id.guideline26, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView3;

    public SettleDistinctCurrencySettleCardLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the bindings array length: slots 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SettleDistinctCurrencySettleCardLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields, because the model is never registered. bindings[1] becomes
        // textView and bindings[2] becomes textView2.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.textView.setTag(null);
        this.textView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x2 alone passes the 0x3 test, so the next pass rebuilds every text.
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
        // Any other variable id returns false.
        if (BR.settleInfoModel == variableId) {
            setSettleInfoModel((com.belsarix.viewmodel.SettleInfoModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSettleInfoModel(@Nullable com.belsarix.viewmodel.SettleInfoModel SettleInfoModel) {
        // Only stored and flagged here. No listener is attached to the model.
        this.mSettleInfoModel = SettleInfoModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.settleInfoModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Empty switch: with no observed fields, every notice returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock so a setter running during the pass triggers another one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String settleInfoModelHasToPay = null;
        java.lang.String settleInfoModelTargetAmount = null;
        java.lang.String stringValueOfSettleInfoModelTargetCurrencySettleInfoModelTargetAmount = null;
        com.belsarix.viewmodel.SettleInfoModel settleInfoModel = mSettleInfoModel;
        java.lang.String stringValueOfSettleInfoModelSourceCurrencySettleInfoModelHasToPay = null;
        java.lang.String settleInfoModelSourceCurrency = null;
        java.lang.String stringValueOfSettleInfoModelSourceCurrencySettleInfoModelSettledAmount = null;
        java.lang.String settleInfoModelTargetCurrency = null;
        java.lang.String stringValueOfSettleInfoModelTargetCurrencyPlus = null;
        java.lang.String settleInfoModelSettledAmount = null;
        java.lang.String stringValueOfSettleInfoModelSourceCurrencyPlus = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // Every value read here is a String and is joined as is, with no number
                // formatting. A null model leaves all of them null, so each text becomes "null
                // null".
                if (settleInfoModel != null) {
                    // read settleInfoModel.targetAmount
                    settleInfoModelTargetAmount = settleInfoModel.getTargetAmount();
                    // read settleInfoModel.sourceCurrency
                    settleInfoModelSourceCurrency = settleInfoModel.getSourceCurrency();
                    // read settleInfoModel.hasToPay
                    settleInfoModelHasToPay = settleInfoModel.getHasToPay();
                    // read settleInfoModel.targetCurrency
                    settleInfoModelTargetCurrency = settleInfoModel.getTargetCurrency();
                    // read settleInfoModel.settledAmount
                    settleInfoModelSettledAmount = settleInfoModel.getSettledAmount();
                }


                // read (settleInfoModel.sourceCurrency) + (" ")
                stringValueOfSettleInfoModelSourceCurrencyPlus = (settleInfoModelSourceCurrency) + (" ");
                // read (settleInfoModel.targetCurrency) + (" ")
                stringValueOfSettleInfoModelTargetCurrencyPlus = (settleInfoModelTargetCurrency) + (" ");


                // read ((settleInfoModel.sourceCurrency) + (" ")) + (settleInfoModel.settledAmount)
                stringValueOfSettleInfoModelSourceCurrencySettleInfoModelSettledAmount = (stringValueOfSettleInfoModelSourceCurrencyPlus) + (settleInfoModelSettledAmount);
                // read ((settleInfoModel.sourceCurrency) + (" ")) + (settleInfoModel.hasToPay)
                stringValueOfSettleInfoModelSourceCurrencySettleInfoModelHasToPay = (stringValueOfSettleInfoModelSourceCurrencyPlus) + (settleInfoModelHasToPay);


                // read ((settleInfoModel.targetCurrency) + (" ")) + (settleInfoModel.targetAmount)
                stringValueOfSettleInfoModelTargetCurrencySettleInfoModelTargetAmount = (stringValueOfSettleInfoModelTargetCurrencyPlus) + (settleInfoModelTargetAmount);
        }
        // Example: sourceCurrency "EUR" and hasToPay "20" give textView the text "EUR 20". The
        // other two texts are built the same way.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, stringValueOfSettleInfoModelTargetCurrencySettleInfoModelTargetAmount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView, stringValueOfSettleInfoModelSourceCurrencySettleInfoModelHasToPay);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView2, stringValueOfSettleInfoModelSourceCurrencySettleInfoModelSettledAmount);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settleInfoModel
        flag 1 (0x2L): null
    flag mapping end*/
}
