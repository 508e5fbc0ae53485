/*
 * Binds three variables (a members list, a payers list and a row-selection listener) to the single
 * membersList RecyclerView of the split-members layout. Each setter stores its value, sets one bit
 * in mDirtyFlags and asks for a rebind. executeBindings later copies and clears those bits under
 * the lock, and if any bit is set it passes all three current values to
 * BindingAdapters.setEditMembersList in one call. The constructor maps the inflated tree into a
 * ten-slot array, passes the typed views to the superclass and calls invalidateAll so the first
 * pass runs.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsarix.BR;
import com.belsarix.R;

public class ActivitySplitMembersExpenseBindingImpl extends ActivitySplitMembersExpenseBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Lists views that carry no binding expression, keyed by id, with their slot in the
        // bindings array. Slots 0 and 1 (the root and membersList) are absent because they are
        // found through their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.parent_layout, 4);
        sViewsWithIds.put(R.id.members_list_layout, 5);
        sViewsWithIds.put(R.id.calculatorView, 6);
        sViewsWithIds.put(R.id.footer, 7);
        sViewsWithIds.put(R.id.calc_open_button, 8);
        sViewsWithIds.put(R.id.next_button, 9);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ActivitySplitMembersExpenseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the array length, covering slots 0 to 9; 9 is the highest index cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivitySplitMembersExpenseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields: none of the variables is watched for inner
        // changes, so onFieldChange has no case to handle.
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (android.widget.Button) bindings[8]
            , (com.belsarix.drawables.CalculatorView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.Button) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Removes the binding tags that mapBindings used to locate these views.
        this.mboundView0.setTag(null);
        this.membersList.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the adapter is called even if no setter ever runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 3 (0x8) marks a full invalidation. It replaces the flags rather than OR-ing,
                // and the 0xf mask in executeBindings still includes it.
                mDirtyFlags = 0x8L;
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
        // Unknown ids return false, so a generic caller can tell that the variable does not belong
        // to this layout.
        boolean variableSet = true;
        if (BR.members == variableId) {
            setMembers((java.util.ArrayList) variable);
        }
        else if (BR.onRowSelectListener == variableId) {
            setOnRowSelectListener((com.belsarix.adapters.SplitMembersExpenseAdapter.RowSelectionListener) variable);
        }
        else if (BR.payersList == variableId) {
            setPayersList((java.util.ArrayList) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMembers(@Nullable java.util.ArrayList Members) {
        this.mMembers = Members;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.members);
        // Each setter requests its own rebind, but the bits accumulate until executeBindings runs.
        // Setting members and then payersList before a frame therefore still gives one adapter
        // call.
        super.requestRebind();
    }
    @Override
    public void setOnRowSelectListener(@Nullable com.belsarix.adapters.SplitMembersExpenseAdapter.RowSelectionListener OnRowSelectListener) {
        this.mOnRowSelectListener = OnRowSelectListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.onRowSelectListener);
        super.requestRebind();
    }
    @Override
    public void setPayersList(@Nullable java.util.ArrayList PayersList) {
        this.mPayersList = PayersList;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.payersList);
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
            // Copying and clearing the flags under the lock means a setter running during binding
            // sets fresh bits for the next pass, and no change is dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.ArrayList members = mMembers;
        com.belsarix.adapters.SplitMembersExpenseAdapter.RowSelectionListener onRowSelectListener = mOnRowSelectListener;
        java.util.ArrayList payersList = mPayersList;

        // 0xf covers bits 0 to 3, so a change to any single variable re-sends all three. For
        // example, flags 0x2 from a listener change give 0x2 & 0xf = 0x2, and the list is pushed
        // again.
        if ((dirtyFlags & 0xfL) != 0) {
            com.belsarix.binding.BindingAdapters.setEditMembersList(this.membersList, members, payersList, onRowSelectListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): members
        flag 1 (0x2L): onRowSelectListener
        flag 2 (0x4L): payersList
        flag 3 (0x8L): null
    flag mapping end*/
}
