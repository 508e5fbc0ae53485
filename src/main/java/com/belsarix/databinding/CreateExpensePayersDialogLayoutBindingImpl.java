/*
 * Binds a PayersModel to a dialog layout that holds a currency Spinner and a payers RecyclerView.
 * Setting the model, or a property change the model reports, sets bits in mDirtyFlags and asks for
 * a rebind. executeBindings later takes and clears those bits, reads only the getters they call
 * for, and passes the values to BindingAdapters.setList and setEditPayersList. The model is
 * observed through one registration slot, index 0, which onFieldChange maps to property bits.
 * Every read and write of mDirtyFlags happens inside a synchronized(this) block.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsarix.BR;
import com.belsarix.R;

public class CreateExpensePayersDialogLayoutBindingImpl extends CreateExpensePayersDialogLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the array built by mapBindings. Slots 0, 1 and 2 (the root,
        // the RecyclerView and the Spinner) are not listed in this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline30, 3);
        sViewsWithIds.put(R.id.guideline31, 4);
        sViewsWithIds.put(R.id.payers_list_layout, 5);
        sViewsWithIds.put(R.id.linearLayout, 6);
        sViewsWithIds.put(R.id.save_button, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CreateExpensePayersDialogLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the length of the bindings array, one slot per mapped view, indices 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CreateExpensePayersDialogLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots, used only for the PayersModel. Each cast index
        // must match the slot table above, or a view would be stored in the wrong field.
        super(bindingComponent, root, 1
            , (android.widget.Spinner) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.Button) bindings[7]
            );
        // Clears the tag each mapped view carried for the mapping step.
        this.currencyList.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.payersList.setTag(null);
        setRootTag(root);
        // Schedules the first bind with the full-refresh bit set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-refresh bit and appears in both view masks in executeBindings
                // (0x23 and 0x3d), so one pass reapplies both the Spinner and the list. Assigning
                // it, rather than OR-ing it in, is enough because it already covers the work of
                // every other bit.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true while any bit is set, including the initial all-ones value, until
            // executeBindings clears the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, so the caller knows the variable was not taken.
        if (BR.payersModel == variableId) {
            setPayersModel((com.belsarix.viewmodel.PayersModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPayersModel(@Nullable com.belsarix.viewmodel.PayersModel PayersModel) {
        // Moves the slot 0 observer from the previous model to the new one, so that model's later
        // property changes reach onFieldChange.
        updateRegistration(0, PayersModel);
        this.mPayersModel = PayersModel;
        synchronized(this) {
            // 0x1 is in both view masks, so a new model refreshes the Spinner and the list
            // together.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.payersModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only slot 0 exists. Any other slot returns false and marks nothing dirty.
                return onChangePayersModel((com.belsarix.viewmodel.PayersModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangePayersModel(com.belsarix.viewmodel.PayersModel PayersModel, int fieldId) {
        // Each property id sets its own bit: _all 0x1, payersList 0x2, defaultCurrency 0x4,
        // currencyList 0x8, itemSelectedListener 0x10. Returning true reports that a rebind is
        // needed; an unknown id returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.payersList) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.defaultCurrency) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.currencyList) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.itemSelectedListener) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock means a change reported while this
            // method runs sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belsarix.viewmodel.PayersModel model = mPayersModel;
        java.util.ArrayList<com.belsarix.dto.MembersModel> payersListModelGet = null;
        com.belsarix.fragments.SpinnerItemSelectedListener itemSelectedListenerModel = null;
        java.lang.String defaultCurrencyModel = null;
        java.util.ArrayList<java.lang.String> currencyListModel = null;

        // 0x3f covers every bit, so nothing is read when no bit is set. Mask 0x23 (payersList,
        // whole model, full refresh) drives the list. Mask 0x3d (defaultCurrency, currencyList,
        // itemSelectedListener, whole model, full refresh) drives the Spinner. For example, a
        // currencyList change gives flags 0x8, which passes 0x3d but not 0x23, so all three
        // Spinner values are re-read and the list is left alone.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x23L) != 0) {
                if (model != null) {
                    // read payersModel.payersList
                    payersListModelGet = model.getPayersList();
                }
            }
            if ((dirtyFlags & 0x3dL) != 0) {
                // With a null model these values stay null and are still passed to the adapters
                // below.
                if (model != null) {
                    // read payersModel.defaultCurrency
                    defaultCurrencyModel = model.getDefaultCurrency();
                    // read payersModel.itemSelectedListener
                    itemSelectedListenerModel = model.getItemSelectedListener();
                    // read payersModel.currencyList
                    currencyListModel = model.getCurrencyList();
                }
            }
        }
        if ((dirtyFlags & 0x3dL) != 0) {
            // The three Spinner values go out in one call, so a change to any one of them resends
            // all three.
            com.belsarix.binding.BindingAdapters.setList(this.currencyList, currencyListModel, defaultCurrencyModel, itemSelectedListenerModel);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            com.belsarix.binding.BindingAdapters.setEditPayersList(this.payersList, payersListModelGet, null);
        }
    }
    // pending rebinding bits; all set until the first bind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
