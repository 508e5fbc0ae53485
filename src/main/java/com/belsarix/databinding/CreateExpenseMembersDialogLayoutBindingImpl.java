/*
 * Connects an inflated dialog layout to its binding object. The public constructor scans the root
 * into a three-slot array. The private constructor hands the button (slot 2) and the linear layout
 * (slot 1) to the base class and keeps the root constraint layout (slot 0). The two list variables
 * can be set by id through setVariable or directly, but they are only stored, and executeBindings
 * writes nothing to the views. mDirtyFlags, read and written under this object's lock, is the only
 * state the methods share.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsarix.BR;
import com.belsarix.R;

public class CreateExpenseMembersDialogLayoutBindingImpl extends CreateExpenseMembersDialogLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the two ids to slots 1 and 2 of the array built by mapBindings; slot 0 is the root,
        // which the constructor reads without an entry here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.save_button_layout, 1);
        sViewsWithIds.put(R.id.save_button, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CreateExpenseMembersDialogLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the slot count: the root plus the two id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CreateExpenseMembersDialogLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 is the number of observed local fields, because nothing here is registered for change
        // callbacks.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, so the first pass starts only after mboundView0 is assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the only bit this class sets; any nonzero value makes hasPendingBindings
                // report true until executeBindings zeroes it.
                mDirtyFlags = 0x4L;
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
        // Ids matching neither list leave the result false and store nothing.
        if (BR.payersList == variableId) {
            setPayersList((java.util.ArrayList) variable);
        }
        else if (BR.members == variableId) {
            setMembers((java.util.ArrayList) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPayersList(@Nullable java.util.ArrayList PayersList) {
        this.mPayersList = PayersList;
    }
    @Override
    public void setMembers(@Nullable java.util.ArrayList Members) {
        this.mMembers = Members;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
