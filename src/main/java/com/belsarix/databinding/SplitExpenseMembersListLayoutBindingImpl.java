/*
 * Binds a MembersModel to a card row. Its initial character and color go to a circular text view,
 * its name goes to one text view, its symbol and amount go to another, and its selection flag goes
 * to a checkbox. A bit mask records which of those values are stale. setMember, observed property
 * changes and invalidateAll set bits in it. executeBindings then reads and clears the mask under
 * the object's lock and updates only the views whose mask overlaps it. The member is watched as
 * observable local field 0, so its property notifications reach onFieldChange.
 */
package com.belsarix.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belsarix.BR;
import com.belsarix.R;

public class SplitExpenseMembersListLayoutBindingImpl extends SplitExpenseMembersListLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps ids of views that have ids but no bound value to slots 5 to 11 of the 12-entry
        // bindings array; slots 0 to 4 hold the root card and the four bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline37, 5);
        sViewsWithIds.put(R.id.guideline38, 6);
        sViewsWithIds.put(R.id.guideline39, 7);
        sViewsWithIds.put(R.id.leftBorder, 8);
        sViewsWithIds.put(R.id.rightBorder, 9);
        sViewsWithIds.put(R.id.topBorder, 10);
        sViewsWithIds.put(R.id.bottomBorder, 11);
    }
    /**
     * Starts with every bit set, so a rebind is already pending when the object is built; bit
     * meanings are listed in the flag mapping at the end.
     */
    private long mDirtyFlags = -1L;

    public SplitExpenseMembersListLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private SplitExpenseMembersListLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields, here only the member; each cast must
        // match the view type at that slot of the bindings array.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (com.belsarix.drawables.RectangleView) bindings[11]
            , (androidx.cardview.widget.CardView) bindings[0]
            , (com.belsarix.drawables.CircularTextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (com.belsarix.drawables.RectangleView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (com.belsarix.drawables.RectangleView) bindings[9]
            , (androidx.appcompat.widget.AppCompatCheckBox) bindings[4]
            , (com.belsarix.drawables.RectangleView) bindings[10]
            );
        this.amount.setTag(null);
        this.cardView.setTag(null);
        this.circularTextView.setTag(null);
        this.name.setTag(null);
        this.selected.setTag(null);
        setRootTag(root);
        // Guarantees a first binding pass even before any member is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 7, which every view mask in executeBindings includes, so all five
                // view updates run on the next pass.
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
        // Only the member variable is recognised; any other id returns false and changes nothing.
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
        // Registers the new model as observed field 0, in place of any earlier one, so its later
        // property notifications route to onChangeMember; flag 0 is part of every view mask, so a
        // new member rebinds all views.
        updateRegistration(0, Member);
        this.mMember = Member;
        synchronized(this) {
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
     * Maps each notified property to its own bit, while BR._all sets flag 0 and so reaches every
     * view; returning false for an unknown property tells the caller that no rebind is needed.
     */
    private boolean onChangeMember(com.belsarix.dto.MembersModel Member, int fieldId) {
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
        else if (fieldId == BR.symbol) {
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
        else if (fieldId == BR.isSelected) {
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
        // Snapshotting and clearing under the lock means a change that arrives while views are
        // being set marks fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String colorMembercolor = null;
        java.lang.String symbolMemberamount = null;
        boolean memberisSelected = false;
        java.lang.String memberinitChar = null;
        java.lang.String memberName = null;
        com.belsarix.dto.MembersModel member = mMember;

        // 0xff covers all eight flags, and each narrower mask joins one property bit with flag 0
        // (new member) and flag 7 (invalidateAll); a name notification sets 0x8, so only the 0x89
        // blocks run and just the name view is updated.
        if ((dirtyFlags & 0xffL) != 0) {

            if ((dirtyFlags & 0xc1L) != 0) {
                // When member is null every read is skipped and the view gets the default, either
                // unchecked or null text.
                if (member != null) {
                    // read member.isSelected
                    memberisSelected = member.getIsSelected();
                }
            }
            if ((dirtyFlags & 0x89L) != 0) {
                if (member != null) {
                    // read member.name
                    memberName = member.getName();
                }
            }
            // 0xb1 is flags 0, 4, 5 and 7, so a change to either symbol or amount rebuilds the
            // combined text; symbol "$" and amount "12.50" give "$12.50".
            if ((dirtyFlags & 0xb1L) != 0) {
                java.lang.String memberSymbol = null;
                java.lang.String memberamount = null;
                if (member != null) {
                    // read member.symbol + member.amount
                    memberSymbol = member.getSymbol();
                    memberamount = member.getAmount();
                }
                symbolMemberamount = memberSymbol + memberamount;
            }
            if ((dirtyFlags & 0x83L) != 0) {
                if (member != null) {
                    // read member.initChar
                    memberinitChar = member.getInitChar();
                }
            }
            if ((dirtyFlags & 0x85L) != 0) {
                if (member != null) {
                    // read member.color
                    colorMembercolor = member.getColor();
                }
            }
        }
        // Views are set in a second pass with the same masks, so all values are read before any
        // view changes.
        if ((dirtyFlags & 0xb1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.amount, symbolMemberamount);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            this.circularTextView.setText(memberinitChar);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            this.circularTextView.setCircleColor(colorMembercolor);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, memberName);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.selected, memberisSelected);
        }
    }
    /* flag mapping
        flag 0 (0x1L): member
        flag 1 (0x2L): member.initChar
        flag 2 (0x4L): member.color
        flag 3 (0x8L): member.name
        flag 4 (0x10L): member.symbol
        flag 5 (0x20L): member.amount
        flag 6 (0x40L): member.isSelected
        flag 7 (0x80L): null
    flag mapping end*/
}
