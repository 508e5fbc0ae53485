/*
 * Connects a PayersModel and a row listener to the payers RecyclerView and to the currency button.
 * Unlike the members binding, it registers the model as observed local field 0. Property
 * notifications from the model pass through onFieldChange into onChangePayersModel, which maps
 * each property to its own dirty bit. executeBindings then reads only the getters that the set
 * bits require and updates the currency text and the list separately. The constructor maps
 * thirteen slots, declares one local field and invalidates everything for the first pass.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsarix.BR;
import com.belsarix.R;

public class ActivitySplitPayersExpenseBindingImpl extends ActivitySplitPayersExpenseBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Untagged views fill slots 3 to 12. Slot 0 (the root), slot 1 (payersList) and slot 2
        // (editCurrency) are located through their tags.
        sViewsWithIds.put(R.id.parent_layout, 3);
        sViewsWithIds.put(R.id.payers_list_layout, 4);
        sViewsWithIds.put(R.id.calculatorView, 5);
        sViewsWithIds.put(R.id.total_layout, 6);
        sViewsWithIds.put(R.id.total_amount, 7);
        sViewsWithIds.put(R.id.footer, 8);
        sViewsWithIds.put(R.id.calc_open_button, 9);
        sViewsWithIds.put(R.id.next_button, 10);
        sViewsWithIds.put(R.id.appBar, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ActivitySplitPayersExpenseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivitySplitPayersExpenseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 local field: the PayersModel registered at id 0 in setPayersModel.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[11]
            , (android.widget.Button) bindings[9]
            , (com.belsarix.drawables.CalculatorView) bindings[5]
            , (android.widget.Button) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.Button) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            );
        this.editCurrency.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.payersList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 4 (0x10) is the full-invalidation flag. Both masks 0x17 and 0x19 include it,
                // so the first pass sets both the currency text and the list.
                mDirtyFlags = 0x10L;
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
        if (BR.payersModel == variableId) {
            setPayersModel((com.belsarix.viewmodel.PayersModel) variable);
        }
        else if (BR.onRowSelectListener == variableId) {
            setOnRowSelectListener((com.belsarix.adapters.SplitPayersExpenseAdapter.RowSelectionListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPayersModel(@Nullable com.belsarix.viewmodel.PayersModel PayersModel) {
        // Moves the change registration at local field 0 onto the new model, so later property
        // changes arrive through onFieldChange.
        updateRegistration(0, PayersModel);
        this.mPayersModel = PayersModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.payersModel);
        super.requestRebind();
    }
    @Override
    public void setOnRowSelectListener(@Nullable com.belsarix.adapters.SplitPayersExpenseAdapter.RowSelectionListener OnRowSelectListener) {
        // The listener is not registered, so only replacing it through this setter sets bit 1.
        this.mOnRowSelectListener = OnRowSelectListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.onRowSelectListener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local id 0 is the only registered field. A true result from the handler requests
                // a rebind.
                return onChangePayersModel((com.belsarix.viewmodel.PayersModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangePayersModel(com.belsarix.viewmodel.PayersModel PayersModel, int fieldId) {
        // BR._all means the model reported every property changed. It sets bit 0, which both masks
        // include.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.payersList) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.defaultCurrency) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belsarix.viewmodel.PayersModel payersModel = mPayersModel;
        com.belsarix.adapters.SplitPayersExpenseAdapter.RowSelectionListener onRowSelectListener = mOnRowSelectListener;
        java.util.ArrayList payersModelPayersList = null;
        String payersModelDefaultCurrency = null;

        // 0x1f covers all five bits, and the getters are called only inside this block.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x17 is bits 0, 1, 2 and 4. A defaultCurrency-only change sets 0x8, and 0x8 & 0x17 =
            // 0, so the list is neither re-read nor rebound.
            if (((dirtyFlags & 0x17L) != 0)) {
                    if (payersModel != null) {
                        // read payersModel.payersList
                        payersModelPayersList = payersModel.getPayersList();
                    }
            }
            // 0x19 is bits 0, 3 and 4. A listener change (0x2) gives 0x2 & 0x19 = 0 and leaves the
            // currency text alone.
            if (((dirtyFlags & 0x19L) != 0)) {
                    if (payersModel != null) {
                        // read payersModel.defaultCurrency
                        payersModelDefaultCurrency = payersModel.getDefaultCurrency();
                    }
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // A null model leaves payersModelDefaultCurrency null, and that null is what is passed
            // to setText.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editCurrency, payersModelDefaultCurrency);
        }
        if ((dirtyFlags & 0x17L) != 0) {
            // The listener travels with the list, so a listener change alone (bit 1) rebinds the
            // list as well.
            com.belsarix.binding.BindingAdapters.setEditPayersList(this.payersList, payersModelPayersList, onRowSelectListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): payersModel
        flag 1 (0x2L): onRowSelectListener
        flag 2 (0x4L): payersModel.payersList
        flag 3 (0x8L): payersModel.defaultCurrency
        flag 4 (0x10L): null
    flag mapping end*/
}
