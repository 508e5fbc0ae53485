/*
 * Keeps one payer row in step with its MembersModel. setMember registers the member as observable
 * slot 0 and marks it dirty, and onChangeMember maps each field notice to its own dirty bit.
 * executeBindings later snapshots those bits and writes only the affected views. Flag access is
 * wrapped in synchronized(this). The bits are 0x1 for a new member or _all, 0x4 color, 0x8
 * initChar, 0x10 name, 0x20 amount, 0x40 symbol and 0x80 full invalidation, while 0x100 and 0x200
 * mark the amount branch.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belsarix.BR;
import com.belsarix.R;
import com.belsarix.dto.MembersModel;

public class CreateExpensePayersListLayoutBindingImpl extends CreateExpensePayersListLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found only by id take the trailing slots 4 and 5 of the six-entry bindings array,
        // after the four bound views in slots 0 to 3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline292, 4);
        sViewsWithIds.put(R.id.guideline322, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public CreateExpensePayersListLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CreateExpensePayersListLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the single observable slot, id 0, that updateRegistration and onFieldChange use
        // for the member.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (com.belsarix.drawables.CircularTextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tags mapBindings used to find the bound views; the guidelines were found by
        // id, so they are skipped.
        this.amount.setTag(null);
        this.circularTextView2.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.name2.setTag(null);
        setRootTag(root);
        // Replaces the all-ones field initializer with 0x80 so the first executeBindings writes
        // every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 alone is enough because every view's mask below includes it.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false and stores nothing.
        if (BR.isVisible == variableId) {
            setIsVisible((Integer) variable);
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
    public void setIsVisible(@Nullable Integer IsVisible) {
        this.mIsVisible = IsVisible;
    }

    @Override
    public void setMember(@Nullable MembersModel Member) {
        // Moves the change listener from the old member to the new one, so later field notices
        // reach onChangeMember.
        updateRegistration(0, Member);
        this.mMember = Member;
        synchronized(this) {
            // 0x1 is in every view's mask, so a new member refreshes name, color, initial and
            // amount together.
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
    /**
     * Returns true only for _all, color, initChar, name, amount and symbol; any other field id
     * returns false and sets no bit.
     */
    private boolean onChangeMember(MembersModel Member, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.color) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.initChar) {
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
        else if (fieldId == BR.amount) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.symbol) {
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
            // Copy and clear under the lock: a change that arrives while views are being written
            // sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String memberName = null;
        com.belsarix.dto.MembersModel member = mMember;
        java.lang.String memberInitChar = null;
        java.lang.String memberAmount = null;
        boolean hasMembers = false;
        java.lang.String amSymbol = null;
        java.lang.String myColor = null;
        java.lang.String amSymamount = null;
        java.lang.String zeroAmount = null;

        // 0xfd covers every bit except 0x2, and each inner mask is 0x80 plus 0x1 plus the field's
        // own bit, so only changed values are read.
        if ((dirtyFlags & 0xfdL) != 0) {

                if ((dirtyFlags & 0x91L) != 0) {
                        if (member != null) {
                            // read member.name
                            memberName = member.getName();
                        }
                }
                if ((dirtyFlags & 0x85L) != 0) {

                        if (member != null) {
                            // read member.color
                            myColor = member.getColor();
                        }
                }
                if ((dirtyFlags & 0x89L) != 0) {

                        if (member != null) {
                            // read member.initChar
                            memberInitChar = member.getInitChar();
                        }
                }
                // 0xe1 joins 0x20 and 0x40, so a symbol change alone also rebuilds the amount
                // text.
                if ((dirtyFlags & 0xe1L) != 0) {

                        if (member != null) {
                            // read member.amount
                            memberAmount = member.getAmount();
                        }

                        // read (member.amount) != (null)
                        hasMembers = (memberAmount) != (null);
                    // Picks one branch bit, 0x200 when amount is non-null and 0x100 otherwise;
                    // these bits live only in the local copy.
                    if((dirtyFlags & 0xe1L) != 0) {
                        if(hasMembers) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }
                }
        }

        // Reached only after the amount branch above ran. For example, symbol "$" with amount
        // "12.50" sets 0x200 and gives "$12.50", while symbol "$" with a null amount sets 0x100
        // and gives "$0.00".
        if ((dirtyFlags & 0x300L) != 0) {

                if (member != null) {
                    // read member.symbol
                    amSymbol = member.getSymbol();
                }

                if((dirtyFlags & 0x100L) != 0) {
                    // read (member.symbol) + ("0.00")
                    zeroAmount = (amSymbol) + ("0.00");
                }

                if((dirtyFlags & 0x200L) != 0) {
                    // read (member.symbol) + (member.amount)
                    amSymamount = (amSymbol) + (memberAmount);
                }
        }

        if ((dirtyFlags & 0xe1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amount, hasMembers ? (CharSequence) amSymamount : (CharSequence) zeroAmount);
        }
        // Color and initial go to the circle through its own setters, each guarded by that field's
        // mask.
        if ((dirtyFlags & 0x85L) != 0) {

            this.circularTextView2.setCircleColor(myColor);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            this.circularTextView2.setText(memberInitChar);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name2, memberName);
        }
    }
    /**
     * The all-ones start value is overwritten by invalidateAll in the constructor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
