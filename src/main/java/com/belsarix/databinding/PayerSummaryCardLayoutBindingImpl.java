/*
 * Fills the payer summary card from a Payer: member name, an amount text, a coloured
 * RectangleView, and a status line whose wording and colour follow the sign of summaryAmount.
 * setPayer stores the Payer and sets dirty bit 0x1. invalidateAll sets 0x2. executeBindings swaps
 * the bits out under the lock, then ORs branch bits 0x4 to 0x200 into its local copy to choose
 * which texts and colours to compute. The Payer is never registered for change notices, so edits
 * inside it reach the views only after another setPayer or invalidateAll.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belsarix.BR;
import com.belsarix.R;

public class PayerSummaryCardLayoutBindingImpl extends PayerSummaryCardLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 5 to 7 hold views that have ids but no bound expressions. Slots 0 to 4 hold the
        // root and the views written in executeBindings.
        sViewsWithIds.put(R.id.card_view, 5);
        sViewsWithIds.put(R.id.col1, 6);
        sViewsWithIds.put(R.id.guideline22, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.belsarix.drawables.RectangleView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView3;

    public PayerSummaryCardLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the bindings array length: slots 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PayerSummaryCardLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields, because setPayer never calls updateRegistration.
        // bindings[4] becomes amount and bindings[2] becomes memberName.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.TextView) bindings[2]
            );
        this.amount.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.belsarix.drawables.RectangleView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.memberName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Any variable id other than BR.payer returns false.
        if (BR.payer == variableId) {
            setPayer((com.belsarix.dto.Payer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPayer(@Nullable com.belsarix.dto.Payer Payer) {
        this.mPayer = Payer;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.payer);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so every field-change notice returns false and causes no
        // rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock, so bits set by a concurrent setPayer start a fresh
            // pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String payerSummaryAmountString = null;
        com.belsarix.dto.Payer payer = mPayer;
        java.lang.String payerColor = null;
        java.lang.String payerPayerName = null;
        float payerSummaryAmount = 0;
        java.lang.String payerSummaryAmountFloat0haveToG = null;
        float payerAmount = 0;
        java.lang.String payerSummaryAmount3 = null;
        java.lang.String payerSummaryAmountFloat0haveToA = null;
        java.lang.String payerSymbol = null;
        java.lang.String stringValueOfPayerAmount = null;
        boolean payerSummaryAmountFloat0 = false;
        boolean isAllDebthasSettled = false;
        java.lang.String payerHasToGetText = null;
        java.lang.String payerHasToPayText = null;
        java.lang.String isAllDebthasSettledAllDebtsSettledText = null;
        java.lang.String payerSummaryText = null;
        int payerSummaryAmountColor = 0;
        int payerSummaryTextColor = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null payer leaves summaryAmount and amount at 0. The card then shows "All
                // debts Settled" in grey, and the amount text is "null0.0" because the null symbol
                // is concatenated.
                if (payer != null) {
                    // read payer.symbol
                    payerSymbol = payer.getSymbol();
                    // read payer.summaryAmount
                    payerSummaryAmount = payer.getSummaryAmount();
                    // read payer.color
                    payerColor = payer.getColor();
                    // read payer.payerName
                    payerPayerName = payer.getPayerName();
                    // read payer.amount
                    payerAmount = payer.getAmount();
                }


                // read (payer.summaryAmount) > (0.0f)
                payerSummaryAmountFloat0 = (payerSummaryAmount) > (0.0f);
                // read (payer.summaryAmount) == (0.0f)
                isAllDebthasSettled = (payerSummaryAmount) == (0.0f);
                // read String.valueOf(payer.amount)
                stringValueOfPayerAmount = String.valueOf(payerAmount);
            if((dirtyFlags & 0x4L) != 0) {
                if(payerSummaryAmountFloat0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            // A positive summaryAmount sets 0x200, which requests the has-to-pay text. Zero or a
            // negative value sets 0x100, which chooses between the settled text and the has-to-get
            // text.
            if((dirtyFlags & 0x3L) != 0) {
                if(payerSummaryAmountFloat0) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            // Exactly 0.0f sets 0x8. Any other value sets 0x4, which later turns on the red or
            // green colour pick.
            if((dirtyFlags & 0x3L) != 0) {
                if(isAllDebthasSettled) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            // Runs only in the not-positive case: zero sets 0x80 for the settled text, a negative
            // value sets 0x40 for the has-to-get text.
            if((dirtyFlags & 0x100L) != 0) {
                if(isAllDebthasSettled) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read (payer.symbol) + (String.valueOf(payer.amount))
                payerSummaryAmountString = (payerSymbol) + (stringValueOfPayerAmount);
        }
        // 0x240 is 0x200 | 0x40, so this block runs only when one of the two message texts is
        // needed. A summaryAmount of 0 sets neither bit and skips it. The getters are read again
        // here.
        if ((dirtyFlags & 0x240L) != 0) {

                if (payer != null) {
                    // read payer.symbol
                    payerSymbol = payer.getSymbol();
                    // read payer.summaryAmount
                    payerSummaryAmount = payer.getSummaryAmount();
                }
            // Math.abs removes the sign. A symbol "$" with summaryAmount -7.5 gives "has to get
            // $7.5".
            if((dirtyFlags & 0x40L) != 0) {

                    // read ("has to get ") + (payer.symbol)
                    payerSummaryAmountFloat0haveToG = ("has to get ") + (payerSymbol);
                    // read Math.abs(payer.summaryAmount)
                    payerSummaryAmount3 = String.valueOf(java.lang.Math.abs(payerSummaryAmount));


                    // read (("has to get ") + (payer.symbol)) + (Math.abs(payer.summaryAmount))
                    payerHasToGetText = (payerSummaryAmountFloat0haveToG) + (payerSummaryAmount3);
            }
            // The amount is concatenated as the float itself. A symbol "$" with 12.5 gives "has to
            // pay $12.5".
            if((dirtyFlags & 0x200L) != 0) {

                    // read ("has to pay ") + (payer.symbol)
                    payerSummaryAmountFloat0haveToA = ("has to pay ") + (payerSymbol);


                    // read (("has to pay ") + (payer.symbol)) + (payer.summaryAmount)
                    payerHasToPayText = (payerSummaryAmountFloat0haveToA) + (payerSummaryAmount);
            }
        }
        // Positive gives summary_red, negative gives summary_green. At zero bit 0x4 is clear, so
        // this is skipped and the colour stays 0.
        if ((dirtyFlags & 0x4L) != 0) {

                // read (payer.summaryAmount) > (0.0f) ? @color/summary_red : @color/summary_green
                payerSummaryAmountColor = getColorFromResource(this.mboundView3, ((payerSummaryAmountFloat0) ? (R.color.summary_red) : (R.color.summary_green)));
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // read (payer.summaryAmount) == (0.0f) ? @color/text_color_grey_1 : summary color
                payerSummaryTextColor = ((isAllDebthasSettled) ? (getColorFromResource(this.mboundView3, R.color.text_color_grey_1)) : (payerSummaryAmountColor));
        }
        if ((dirtyFlags & 0x100L) != 0) {

                // read (payer.summaryAmount) == (0.0f) ? "All debts Settled" : has-to-get text
                isAllDebthasSettledAllDebtsSettledText = ((isAllDebthasSettled) ? ("All debts Settled") : (payerHasToGetText));
        }
        // Full trace for -7.5: bits 0x100, 0x4 and 0x40 are set, and the line reads "has to get
        // $7.5" in summary_green. For 12.5 the has-to-pay text is shown in summary_red.
        if ((dirtyFlags & 0x3L) != 0) {

                // read (payer.summaryAmount) > (0.0f) ? has-to-pay text : settled or has-to-get text
                payerSummaryText = ((payerSummaryAmountFloat0) ? (payerHasToPayText) : (isAllDebthasSettledAllDebtsSettledText));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amount, payerSummaryAmountString);
            this.mboundView1.setRectColor(payerColor);
            // The text and its colour are set together, so a change of sign updates both in the
            // same pass.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, payerSummaryText);
            this.mboundView3.setTextColor(payerSummaryTextColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.memberName, payerPayerName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): payer
        flag 1 (0x2L): null
        flag 2 (0x4L): payer.summaryAmount == 0.0f false
        flag 3 (0x8L): payer.summaryAmount == 0.0f true
        flag 4 (0x10L): payer.summaryAmount > 0.0f false (color)
        flag 5 (0x20L): payer.summaryAmount > 0.0f true (color)
        flag 6 (0x40L): payer.summaryAmount == 0.0f false (text)
        flag 7 (0x80L): payer.summaryAmount == 0.0f true (text)
        flag 8 (0x100L): payer.summaryAmount > 0.0f false (text)
        flag 9 (0x200L): payer.summaryAmount > 0.0f true (text)
    flag mapping end*/
}
