/*
 * Copies values from a SettleExpenseModel into the settle-payment screen and copies the user's
 * edits of the amount and comment fields back into it. Setting the model, or a property change
 * reported by it, marks bits in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits under the object lock and refreshes only the views whose mask matches. Two
 * InverseBindingListener instances are attached as text watchers whenever the invalidate-all bit
 * is set, and they call setAmount and setComment as the user types. The flag table at the end of
 * the class names each bit.
 */
package com.belsarix.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belsarix.BR;
import com.belsarix.R;
import com.belsarix.viewmodel.SettleExpenseModel;

public class ActivitySettlePaymentBindingImpl extends ActivitySettlePaymentBinding  {

    /**
     * No included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view that only has an id to its slot in the bindings array, slots 10 to 30.
        // Slots 0 to 9 hold the views found by their binding tags, with slot 0 the root. Together
        // they fill all 31 slots that mapBindings is asked for.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nestedView, 10);
        sViewsWithIds.put(R.id.cardView, 11);
        sViewsWithIds.put(R.id.progress_bar, 12);
        sViewsWithIds.put(R.id.progressBar, 13);
        sViewsWithIds.put(R.id.constraintLayout, 14);
        sViewsWithIds.put(R.id.select_group, 15);
        sViewsWithIds.put(R.id.view3, 16);
        sViewsWithIds.put(R.id.currency, 17);
        sViewsWithIds.put(R.id.def_label, 18);
        sViewsWithIds.put(R.id.textInputLayout, 19);
        sViewsWithIds.put(R.id.textInputLayout2, 20);
        sViewsWithIds.put(R.id.balance_summary_card, 21);
        sViewsWithIds.put(R.id.guideline24, 22);
        sViewsWithIds.put(R.id.guideline25, 23);
        sViewsWithIds.put(R.id.textView4, 24);
        sViewsWithIds.put(R.id.textView5, 25);
        sViewsWithIds.put(R.id.textView6, 26);
        sViewsWithIds.put(R.id.textview5, 27);
        sViewsWithIds.put(R.id.balance_summary, 28);
        sViewsWithIds.put(R.id.appBar, 29);
        sViewsWithIds.put(R.id.toolbar, 30);
    }
    // views
    @NonNull
    private final com.belsarix.drawables.RectangleView mboundView2;
    /**
     * mboundView2 and this view carry binding expressions but no id, so they get private fields
     * filled from bindings slots 2 and 4 instead of public fields.
     */
    @NonNull
    private final android.widget.TextView mboundView4;

    public ActivitySettlePaymentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root hierarchy once and returns 31 slots, which the private
        // constructor then casts by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private ActivitySettlePaymentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable local field, id 0, under which setSettleExpenseModel
        // registers the model. The slot order below must match the parameter order of the parent
        // constructor.
        super(bindingComponent, root, 1
            , (com.google.android.material.textfield.TextInputEditText) bindings[8]
            , (com.google.android.material.appbar.AppBarLayout) bindings[29]
            , (androidx.recyclerview.widget.RecyclerView) bindings[28]
            , (androidx.cardview.widget.CardView) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.Spinner) bindings[7]
            , (android.widget.TextView) bindings[18]
            , (androidx.constraintlayout.widget.Guideline) bindings[22]
            , (androidx.constraintlayout.widget.Guideline) bindings[23]
            , (android.widget.TextView) bindings[3]
            , (androidx.core.widget.NestedScrollView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (android.widget.ProgressBar) bindings[13]
            , (com.belsarix.drawables.RectangleView) bindings[1]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (com.google.android.material.textfield.TextInputLayout) bindings[19]
            , (com.google.android.material.textfield.TextInputLayout) bindings[20]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (androidx.appcompat.widget.Toolbar) bindings[30]
            , (android.view.View) bindings[16]
            );
        // Clears the tags mapBindings used to find these views, so the tags are free again once
        // binding is set up.
        this.amount.setTag(null);
        this.comment.setTag(null);
        this.currencyList.setTag(null);
        this.mboundView2 = (com.belsarix.drawables.RectangleView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.memName.setTag(null);
        this.payee.setTag(null);
        this.payerAmount.setTag(null);
        this.rectangleView2.setTag(null);
        this.rootView.setTag(null);
        // Stores this binding on the root view so a later bind or getBinding call on that view
        // returns this instance.
        setRootTag(root);
        // Sets the invalidate-all bit and requests the first pass, which fills every view and
        // attaches the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x8 falls inside every mask in executeBindings
                // (0xf, 0xb, 0xd, 0x9), so this one bit is enough to refresh everything.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock the writers use, so a bit set on another thread is
        // seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for ids this layout does not declare, so callers can tell the variable was
        // ignored. A value of another type passed under BR.settleExpenseModel fails the cast.
        boolean variableSet = true;
        if (BR.settleExpenseModel == variableId) {
            setSettleExpenseModel((SettleExpenseModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSettleExpenseModel(@Nullable SettleExpenseModel SettleExpenseModel) {
        // Moves the observer for local field 0 from the old model to this one, so the old model's
        // property changes stop reaching onFieldChange. Null only unregisters.
        updateRegistration(0, SettleExpenseModel);
        this.mSettleExpenseModel = SettleExpenseModel;
        synchronized(this) {
            // Bit 0x1 lies inside masks 0x9, 0xb and 0xd, so replacing the model refreshes every
            // model-driven view, not just one field.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.settleExpenseModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the model, exists. Any other id reports no change and queues no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeSettleExpenseModel((SettleExpenseModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSettleExpenseModel(SettleExpenseModel SettleExpenseModel, int fieldId) {
        // BR._all means many properties changed and maps to the same bit as a model swap. Example:
        // a notification for BR.amount sets only 0x2. In executeBindings, 0x2 & 0x9 and 0x2 & 0xd
        // are 0 while 0x2 & 0xb is not, so only the amount text is reread and set. Unknown
        // property ids return false, so no rebind is queued.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.amount) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.comment) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits in one locked step. A change arriving during this pass then
        // sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String settleExpenseModelGetAmount = null;
        java.lang.String settleExpenseModelGetPayerColor = null;
        boolean settleExpenseModelIsEdit = false;
        com.belsarix.fragments.SpinnerItemSelectedListener settleExpenseModelItemSelectedListener = null;
        java.lang.String settleExpenseModelGetComment = null;
        java.lang.String settleExpenseModelGetCurrency = null;
        java.lang.String settleExpenseModelGetHasToPayJavaLangStringSettleExpenseModelGetSymbol = null;
        java.util.ArrayList<java.lang.String> settleExpenseModelCurrencyList = null;
        java.lang.String settleExpenseModelGetMember = null;
        java.lang.String settleExpenseModelMemberColor = null;
        java.lang.String settleExpenseModelGetHasToPay = null;
        java.lang.String settleExpenseModelGt = null;
        java.lang.String settleExpenseModelGetPayer = null;
        // Read once into a local so every view in this pass uses the same model, even if the
        // setter runs meanwhile.
        com.belsarix.viewmodel.SettleExpenseModel settleExpenseModel = mSettleExpenseModel;
        java.lang.String settleExpenseModelGetSymbol = null;

        // 0xf covers bits 0 to 3; all model reads below are skipped when none of them is dirty.
        if ((dirtyFlags & 0xfL) != 0) {


            // Only bits 0x1 or 0x8 change these values, so a bare amount or comment change skips
            // this block. With a null model the locals keep null and false, and isEdit false
            // selects msg_has_to_pay. The payer amount is plain string concatenation: symbol "$"
            // and hasToPay "12.50" give "$12.50".
            if ((dirtyFlags & 0x9L) != 0) {
                    if (settleExpenseModel != null) {
                        // read settleExpenseModel.isEdit
                        settleExpenseModelIsEdit = settleExpenseModel.isEdit();
                        // read settleExpenseModel.getItemSelectedListener()
                        settleExpenseModelItemSelectedListener = settleExpenseModel.getItemSelectedListener();
                        // read settleExpenseModel.getSymbol()
                        settleExpenseModelGetSymbol = settleExpenseModel.getSymbol();
                        // read settleExpenseModel.getPayerColor()
                        settleExpenseModelGetPayerColor = settleExpenseModel.getPayerColor();
                        // read settleExpenseModel.getHasToPay()
                        settleExpenseModelGetHasToPay = settleExpenseModel.getHasToPay();
                        // read settleExpenseModel.getCurrency()
                        settleExpenseModelGetCurrency = settleExpenseModel.getCurrency();
                        // read settleExpenseModel.getMember()
                        settleExpenseModelGetMember = settleExpenseModel.getMember();
                        // read settleExpenseModel.getCurrencyList()
                        settleExpenseModelCurrencyList = settleExpenseModel.getCurrencyList();
                        // read settleExpenseModel.getMemberColor()
                        settleExpenseModelMemberColor = settleExpenseModel.getMemberColor();
                        // read settleExpenseModel.getPayer()
                        settleExpenseModelGetPayer = settleExpenseModel.getPayer();
                    }
                if((dirtyFlags & 0x9L) != 0) {
                    if(settleExpenseModelIsEdit) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                    // read settleExpenseModel.isEdit ? R.string.msg_has_paid : R.string.msg_has_to_pay
                    settleExpenseModelGt = mboundView4.getResources().getString(settleExpenseModelIsEdit ? R.string.msg_has_paid : R.string.msg_has_to_pay);
                    // read (settleExpenseModel.getSymbol()) + (settleExpenseModel.getHasToPay())
                    settleExpenseModelGetHasToPayJavaLangStringSettleExpenseModelGetSymbol = (settleExpenseModelGetSymbol) + (settleExpenseModelGetHasToPay);
            }
                // 0xd is bits 0, 2 and 3: the comment is reread on a model swap, a comment change
                // or a full refresh.
                if ((dirtyFlags & 0xdL) != 0) {



                                    if (settleExpenseModel != null) {
                                        // read settleExpenseModel.getComment()
                                        settleExpenseModelGetComment = settleExpenseModel.getComment();
                                    }
                }
                // 0xb is bits 0, 1 and 3, the same pattern applied to the amount.
                if ((dirtyFlags & 0xbL) != 0) {



                                    if (settleExpenseModel != null) {
                                        // read settleExpenseModel.getAmount()
                                        settleExpenseModelGetAmount = settleExpenseModel.getAmount();
                                    }
                }
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // TextViewBindingAdapter.setText leaves the view alone when the text is already equal.
            // This keeps the cursor in place and stops the value written back by the watcher from
            // bouncing into the field again.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amount, settleExpenseModelGetAmount);
        }
        // Only a full refresh attaches the watchers. setTextWatcher swaps out the listener it
        // added before, so repeated invalidateAll calls do not stack watchers.
        if ((dirtyFlags & 0x8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.amount, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, amountandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.comment, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, commentandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.comment, settleExpenseModelGetComment);
        }
        // Passes the currency list, the selected currency and the item listener to
        // BindingAdapters.setList. It then sets both rectangle colors and writes the member,
        // payer, status message and amount texts, all from values read under this same mask.
        if ((dirtyFlags & 0x9L) != 0) {

            com.belsarix.binding.BindingAdapters.setList(this.currencyList, settleExpenseModelCurrencyList, settleExpenseModelGetCurrency, settleExpenseModelItemSelectedListener);
            this.mboundView2.setRectColor(settleExpenseModelGetPayerColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, settleExpenseModelGt);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.memName, settleExpenseModelGetMember);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.payee, settleExpenseModelGetPayer);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.payerAmount, settleExpenseModelGetHasToPayJavaLangStringSettleExpenseModelGetSymbol);
            this.rectangleView2.setRectColor(settleExpenseModelMemberColor);
        }
    }
    // Listener Stub Implementations
    private androidx.databinding.InverseBindingListener amountandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Called by the amount field's text watcher after each edit. It reads the field's current
        // text and passes it to setAmount.
        @Override
        public void onChange() {
            // Inverse of settleExpenseModel.amount
            //         is settleExpenseModel.setAmount((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(amount);
            // localize variables for thread safety
            // settleExpenseModel
            com.belsarix.viewmodel.SettleExpenseModel settleExpenseModel = mSettleExpenseModel;
            // settleExpenseModel != null
            boolean settleExpenseModelJavaLangObjectNull = false;



            // With no model set, the typed text stays only in the view. The next pass that sets a
            // model rereads getAmount and overwrites the field.
            settleExpenseModelJavaLangObjectNull = (settleExpenseModel) != (null);
            if (settleExpenseModelJavaLangObjectNull) {


                settleExpenseModel.setAmount(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    private androidx.databinding.InverseBindingListener commentandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same two-way path for the comment field, ending in setComment.
        @Override
        public void onChange() {
            // Inverse of settleExpenseModel.comment
            //         is settleExpenseModel.setComment((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(comment);
            // localize variables for thread safety
            // settleExpenseModel
            com.belsarix.viewmodel.SettleExpenseModel settleExpenseModel = mSettleExpenseModel;
            // settleExpenseModel != null
            boolean settleExpenseModelJavaLangObjectNull = false;



            // As with the amount listener, a null model leaves the typed comment only in the view.
            settleExpenseModelJavaLangObjectNull = (settleExpenseModel) != (null);
            if (settleExpenseModelJavaLangObjectNull) {


                settleExpenseModel.setComment(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settleExpenseModel
        flag 1 (0x2L): amount
        flag 2 (0x4L): comment
        flag 3 (0x8L): invalidate all
        flag 4 (0x10L): settleExpenseModel.isEdit is false
        flag 5 (0x20L): settleExpenseModel.isEdit is true
        flag mapping end*/
}
