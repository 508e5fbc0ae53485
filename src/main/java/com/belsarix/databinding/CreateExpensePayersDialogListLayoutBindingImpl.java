/*
 * Implements the payer row binding with two-way binding on the amount field. When the member
 * reports a property change, onChangeMember sets bits in mDirtyFlags, and executeBindings
 * refreshes only the views whose bits are set: the amount text, the circle text and colour, and
 * the name. In the other direction, amountandroidTextAttrChanged is attached to the EditText on a
 * full refresh and writes each edit back through setAmount on the current member. If the member
 * then reports the amount change, the field is rebound with the value just typed.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.belsarix.BR;
import com.belsarix.R;

public class CreateExpensePayersDialogListLayoutBindingImpl extends CreateExpensePayersDialogListLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline29, 4);
        sViewsWithIds.put(R.id.guideline32, 5);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // writes the edited amount text back into the bound member
    private InverseBindingListener amountandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the EditText's current text as a String each time it changes.
            java.lang.String amountText = TextViewBindingAdapter.getTextString(amount);
            com.belsarix.dto.MembersModel member = mMember;
            // With no member bound, the edit is kept only in the view.
            if (member != null) {
                member.setAmount(amountText);
            }
        }
    };

    public CreateExpensePayersDialogListLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: 0 is the root, 1 the circle, 2 the name, 3 the amount, and 4 and 5 the
        // guidelines.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CreateExpensePayersDialogListLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, index 0, used for the member.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[3]
            , (com.belsarix.drawables.CircularTextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        this.amount.setTag(null);
        this.circularTextView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-refresh bit. It matches every view mask, and it is also the
                // only bit that installs the text watcher, so the watcher is attached on
                // construction and on every invalidateAll.
                mDirtyFlags = 0x20L;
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
        // Other ids return false.
        if (BR.member == variableId) {
            setMember((com.belsarix.dto.MembersModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMember(@Nullable com.belsarix.dto.MembersModel Member) {
        // Moves the slot 0 observer to the new member so its property changes reach
        // onChangeMember.
        updateRegistration(0, Member);
        this.mMember = Member;
        synchronized(this) {
            // 0x1 is in every view mask, so a new member refreshes all four view updates.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.member);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMember((com.belsarix.dto.MembersModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMember(com.belsarix.dto.MembersModel Member, int fieldId) {
        // Bits per property: _all 0x1, initChar 0x2, color 0x4, name 0x8, amount 0x10. Any other
        // id returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.initChar) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.color) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.amount) {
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
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock keeps a change made during this pass, including
            // one written by the text listener, for the next pass.
            mDirtyFlags = 0;
        }
        com.belsarix.dto.MembersModel member = mMember;
        java.lang.String membernameGet = null;
        java.lang.String memberinitCharGet = null;
        java.lang.String membercolorGet = null;
        java.lang.String memberamountGet = null;

        if ((dirtyFlags & 0x3fL) != 0) {


            // Each mask is the property's own bit plus 0x1 (whole member) and 0x20 (full refresh):
            // name 0x29, initChar 0x23, color 0x25, amount 0x31. For example, a color change gives
            // flags 0x4, which passes only 0x25, so only setCircleColor runs.
            if ((dirtyFlags & 0x29L) != 0) {
                if (member != null) {
                    // read Member.name
                    membernameGet = member.getName();
                }
            }
            if ((dirtyFlags & 0x23L) != 0) {
                if (member != null) {
                    // read Member.initChar
                    memberinitCharGet = member.getInitChar();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                if (member != null) {
                    // read Member.color
                    membercolorGet = member.getColor();
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (member != null) {
                    // read Member.amount
                    memberamountGet = member.getAmount();
                }
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // A typed amount leaves through the listener and setAmount, and comes back here with
            // the same text if the member reports the change.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amount, memberamountGet);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // The three null callbacks leave only the inverse listener, which pushes each text
            // change into the member.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.amount, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, amountandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // With a null member the circle text and colour receive null.
            this.circularTextView.setText(memberinitCharGet);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            this.circularTextView.setCircleColor(membercolorGet);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, membernameGet);
        }
    }
    // pending rebinding bits; all set until the first bind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
