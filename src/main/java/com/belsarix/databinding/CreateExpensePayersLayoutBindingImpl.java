/*
 * Implements the payer card binding by observing the bound MembersModel and refreshing the amount,
 * circle and name views from it. When the member reports a property change, onChangeMember sets
 * bits in mDirtyFlags. executeBindings then takes the bits, reads only the getters they call for,
 * and applies the results. The amount shown is built at bind time as the member's symbol followed
 * by its amount.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsarix.BR;
import com.belsarix.R;

public class CreateExpensePayersLayoutBindingImpl extends CreateExpensePayersLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 4 to 9 hold the guidelines and the borders. Slots 0 to 3 hold the CardView root,
        // the circle, the name and the amount.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline29, 4);
        sViewsWithIds.put(R.id.guideline32, 5);
        sViewsWithIds.put(R.id.leftBorder, 6);
        sViewsWithIds.put(R.id.rightBorder, 7);
        sViewsWithIds.put(R.id.topBorder, 8);
        sViewsWithIds.put(R.id.bottomBorder, 9);
    }

    public CreateExpensePayersLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots, indices 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private CreateExpensePayersLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The CardView at slot 0 is the root view. The 1 is the single observable slot, used for
        // the member.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (com.belsarix.drawables.RectangleView) bindings[9]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (com.belsarix.drawables.CircularTextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (com.belsarix.drawables.RectangleView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (com.belsarix.drawables.RectangleView) bindings[7]
            , (com.belsarix.drawables.RectangleView) bindings[8]
            );
        // Only the four views that receive data have their tags cleared here.
        this.amount.setTag(null);
        this.cardView.setTag(null);
        this.circularTextView.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the full-refresh bit and appears in every view mask, so one pass
                // reapplies all four views.
                mDirtyFlags = 0x80L;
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
        if (BR.selectedMemberName == variableId) {
            setSelectedMemberName((java.lang.String) variable);
        }
        else if (BR.member == variableId) {
            setMember((com.belsarix.dto.MembersModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelectedMemberName(@Nullable java.lang.String SelectedMemberName) {
        this.mSelectedMemberName = SelectedMemberName;
    }

    @Override
    public void setMember(@Nullable com.belsarix.dto.MembersModel Member) {
        // Moves the slot 0 observer to the new member so its later property changes reach
        // onChangeMember.
        updateRegistration(0, Member);
        this.mMember = Member;
        synchronized(this) {
            // 0x1 is in every view mask, so a new member refreshes every view.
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
        // Bits per property: _all 0x1, initChar 0x4, color 0x8, name 0x10, symbol 0x20, amount
        // 0x40. Any other id returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.initChar) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.color) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.symbol) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.amount) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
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
            // Clearing under the lock keeps any change that arrives during the pass for the next
            // one.
            mDirtyFlags = 0;
        }
        com.belsarix.dto.MembersModel member = mMember;
        java.lang.String memberamountGetSymbolGet = null;
        java.lang.String membersymbolGet = null;
        java.lang.String membernameGet = null;
        java.lang.String memberinitCharGet = null;
        java.lang.String memberamountGet = null;
        java.lang.String membercolorGet = null;

        // Each view mask joins its property bits with 0x1 (whole member) and 0x80 (full refresh):
        // name 0x91, symbol and amount 0xe1, initChar 0x85, color 0x89.
        if ((dirtyFlags & 0xfdL) != 0) {


            if ((dirtyFlags & 0x91L) != 0) {

                    if (member != null) {
                        // read Member.name
                        membernameGet = member.getName();
                    }
            }
            // Symbol and amount share one mask because both feed a single text, so a change to
            // either re-reads both. For example, symbol "$" and amount "12.50" give "$12.50".
            if ((dirtyFlags & 0xe1L) != 0) {

                    if (member != null) {
                        // read Member.symbol
                        membersymbolGet = member.getSymbol();
                        // read Member.amount
                        memberamountGet = member.getAmount();
                    }


                    // read (Member.symbol) + (Member.amount)
                    memberamountGetSymbolGet = (membersymbolGet) + (memberamountGet);
            }
            if ((dirtyFlags & 0x85L) != 0) {

                    if (member != null) {
                        // read Member.initChar
                        memberinitCharGet = member.getInitChar();
                    }
            }
            if ((dirtyFlags & 0x89L) != 0) {

                    if (member != null) {
                        // read Member.color
                        membercolorGet = member.getColor();
                    }
            }
        }
        if ((dirtyFlags & 0xe1L) != 0) {
            // amount is a plain TextView with no watcher, so this binding runs in one direction
            // only.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amount, memberamountGetSymbolGet);
        }
        if ((dirtyFlags & 0x85L) != 0) {
            // The initial and the colour go to the same CircularTextView through separate calls,
            // each behind its own mask, so a colour change alone skips this setText.
            this.circularTextView.setText(memberinitCharGet);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            this.circularTextView.setCircleColor(membercolorGet);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, membernameGet);
        }
    }
    // pending rebinding bits; all set until the first bind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
