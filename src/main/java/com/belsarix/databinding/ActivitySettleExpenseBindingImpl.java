/*
 * Concrete binding for the settle-expense card. It finds views by tag and id, watches the
 * SettleExpenseCardModel in observable slot 0, and copies its payer and payee into the memName and
 * payee text views. mDirtyFlags uses two bits: 0x1 for a new or wholly changed payment, and 0x2
 * for invalidateAll, which also attaches the text watchers. While a payment is set, the watchers
 * write edited text back through setPayer and setPayee.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belsarix.BR;
import com.belsarix.R;

public class ActivitySettleExpenseBindingImpl extends ActivitySettleExpenseBinding  {

    /**
     * No included layouts, so only views in this layout are resolved.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 3 to 11 hold views without binding expressions; slots 0 to 2 are the tagged root,
        // memName and payee.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.card_view_title, 3);
        sViewsWithIds.put(R.id.title_name, 4);
        sViewsWithIds.put(R.id.card_view, 5);
        sViewsWithIds.put(R.id.guideline1, 6);
        sViewsWithIds.put(R.id.guideline2, 7);
        sViewsWithIds.put(R.id.guideline3, 8);
        sViewsWithIds.put(R.id.name_icon, 9);
        sViewsWithIds.put(R.id.select_group, 10);
        sViewsWithIds.put(R.id.name2_icon, 11);
    }
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener memNameandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Copies the text of memName into the payment through setPayer whenever it changes; with
        // no payment set, the text stays only in the view.
        @Override
        public void onChange() {
            // Inverse of payment.payer
            //         is payment.setPayer((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(memName);
            // localize variables for thread safety
            // payment
            com.belsarix.viewmodel.SettleExpenseCardModel payment = mPayment;
            // payment != null
            boolean paymentJavaLangObjectNull = false;



            paymentJavaLangObjectNull = (payment) != (null);
            if (paymentJavaLangObjectNull) {




                payment.setPayer(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener payeeandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same path for the payee view, writing through setPayee.
        @Override
        public void onChange() {
            // Inverse of payment.payee
            //         is payment.setPayee((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(payee);
            // localize variables for thread safety
            // payment != null
            boolean paymentJavaLangObjectNull = false;
            // payment
            com.belsarix.viewmodel.SettleExpenseCardModel payment = mPayment;



            paymentJavaLangObjectNull = (payment) != (null);
            if (paymentJavaLangObjectNull) {


                payment.setPayee(((java.lang.String) (callbackArg_0)));
            }
        }
    };

    public ActivitySettleExpenseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fills a 12-element array, slots 0 to 11, matching the casts in the constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivitySettleExpenseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves one observable slot, used for the payment; the arguments follow the parent
        // constructor's parameter order.
        super(bindingComponent, root, 1
            , (androidx.cardview.widget.CardView) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (android.widget.EditText) bindings[4]
            );
        // Clears the tags used to locate the bound views.
        this.memName.setTag(null);
        this.memberLayout.setTag(null);
        this.payee.setTag(null);
        setRootTag(root);
        // Sets 0x2 and schedules the first pass, which fills both text views and attaches the
        // watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 falls inside the 0x3 mask, so it refreshes the text as well as attaching the
                // watchers.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.payment is recognised; any other id returns false.
        boolean variableSet = true;
        // payment
        if (BR.payment == variableId) {
            setPayment((com.belsarix.viewmodel.SettleExpenseCardModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPayment(@Nullable com.belsarix.viewmodel.SettleExpenseCardModel Payment) {
        // Moves slot 0 observation to the new payment, so its notifications reach onChangePayment.
        updateRegistration(0, Payment);
        this.mPayment = Payment;
        synchronized(this) {
            // 0x1 makes the next pass reread payer and payee.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.payment);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable.
        switch (localFieldId) {
            case 0 :
                return onChangePayment((com.belsarix.viewmodel.SettleExpenseCardModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangePayment(com.belsarix.viewmodel.SettleExpenseCardModel Payment, int fieldId) {
        // whole object
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Property-specific ids, such as a payer notification, set no bit and return false, so
        // only a whole-object notification or setPayment refreshes the views.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the mask and clears it under the lock, so changes made during the
        // pass schedule another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // payment
        com.belsarix.viewmodel.SettleExpenseCardModel payment = mPayment;
        // payment.payer
        java.lang.String paymentPayer = null;
        // payment.payee
        java.lang.String paymentPayee = null;
        // payment != null
        boolean paymentJavaLangObjectNull = false;

        // 0x3 means either a new payment or an invalidate; both text values are read, and each is
        // null when there is no payment.
        if ((dirtyFlags & 0x3L) != 0) {



                    // read payment != null
                    paymentJavaLangObjectNull = (payment) != (null);


                // read payment != null ? payment.payer : null
                paymentPayer = (paymentJavaLangObjectNull) ? (payment.getPayer()) : (null);
                // read payment != null ? payment.payee : null
                paymentPayee = (paymentJavaLangObjectNull) ? (payment.getPayee()) : (null);
        }
        // Sets both views even when the values are null, which empties their text.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.memName, paymentPayer);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.payee, paymentPayee);
        }
        // Watchers are attached only on the invalidate pass; a later setPayment keeps the existing
        // watchers, which read mPayment at the moment of each edit.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.memName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, memNameandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.payee, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, payeeandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
