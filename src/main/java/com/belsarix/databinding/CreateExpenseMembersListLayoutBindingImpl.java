/*
 * Keeps a two-column member row in step with its data. Each column shows a member's initial with a
 * circle colour, a name, and a symbol-plus-amount text, and the right column's three views are
 * shown or hidden depending on whether a right member is bound. Setters and change callbacks only
 * set bits in mDirtyFlags under this object's lock and ask for a rebind. executeBindings later
 * takes and clears those bits in one step and writes only the views whose bits are set.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsarix.BR;
import com.belsarix.R;

public class CreateExpenseMembersListLayoutBindingImpl extends CreateExpenseMembersListLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The guidelines take slots 7–10; slots 0–6 are the root and the six data views that the
        // constructor casts below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline33, 7);
        sViewsWithIds.put(R.id.guideline34, 8);
        sViewsWithIds.put(R.id.guideline35, 9);
        sViewsWithIds.put(R.id.guideline36, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CreateExpenseMembersListLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root, six bound views and four guidelines.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private CreateExpenseMembersListLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed local fields: index 0 for the right model and 1 for the left, matching
        // updateRegistration and onFieldChange. The data views sit in slots 1–3 (left circle,
        // name, amount) and 4–6 (right circle, name, amount).
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (com.belsarix.drawables.CircularTextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (com.belsarix.drawables.CircularTextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        this.leftAmount.setTag(null);
        this.leftCircularText.setTag(null);
        this.leftName.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rightAmount.setTag(null);
        this.rightCircularText.setTag(null);
        this.rightName.setTag(null);
        setRootTag(root);
        // Called last, so the first pass sees every view field assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2000 is a bit that no setter or field change uses. Every mask that guards a
                // view write in executeBindings includes it, so one pass rewrites every view.
                mDirtyFlags = 0x2000L;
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
        // Ids other than the three variables return false and change nothing.
        boolean variableSet = true;
        if (BR.membersModelRight == variableId) {
            setMembersModelRight((com.belsarix.dto.MembersModel) variable);
        }
        else if (BR.membersModelLeft == variableId) {
            setMembersModelLeft((com.belsarix.dto.MembersModel) variable);
        }
        else if (BR.view == variableId) {
            setView((com.belsarix.dto.View) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMembersModelRight(@Nullable com.belsarix.dto.MembersModel MembersModelRight) {
        // Registers the new model as observed field 0, so its property changes reach
        // onChangeMembersModelRight. Bit 0x1 then redraws every right-column value and recomputes
        // the right visibility.
        updateRegistration(0, MembersModelRight);
        this.mMembersModelRight = MembersModelRight;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.membersModelRight);
        super.requestRebind();
    }
    @Override
    public void setMembersModelLeft(@Nullable com.belsarix.dto.MembersModel MembersModelLeft) {
        // Works like the right setter, using field 1 and bit 0x2; that bit covers every
        // left-column view but not visibility.
        updateRegistration(1, MembersModelLeft);
        this.mMembersModelLeft = MembersModelLeft;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.membersModelLeft);
        super.requestRebind();
    }
    @Override
    public void setView(@Nullable com.belsarix.dto.View View) {
        // view is not passed to updateRegistration, so changes inside it go unseen. Bit 0x4
        // reaches only the right-visibility masks 0x20fd and 0x2005.
        this.mView = View;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.view);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch key is the index given to updateRegistration, not a BR id; fieldId then says
        // which property changed.
        switch (localFieldId) {
            case 0 :
                return onChangeMembersModelRight((com.belsarix.dto.MembersModel) object, fieldId);
            case 1 :
                return onChangeMembersModelLeft((com.belsarix.dto.MembersModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMembersModelRight(com.belsarix.dto.MembersModel MembersModelRight, int fieldId) {
        // BR._all marks the whole model as changed, so it sets the model bit 0x1 rather than one
        // field bit. Right field bits are initChar 0x8, color 0x10, name 0x20, symbol 0x40 and
        // amount 0x80. An unmapped property returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.initChar) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.color) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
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
        else if (fieldId == BR.amount) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMembersModelLeft(com.belsarix.dto.MembersModel MembersModelLeft, int fieldId) {
        // The left field bits are the right ones shifted left by 5: initChar 0x8→0x100, color
        // 0x10→0x200, name 0x20→0x400, symbol 0x40→0x800, amount 0x80→0x1000.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.initChar) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.color) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BR.symbol) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BR.amount) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing under the lock means a change that arrives mid-pass sets fresh bits
        // for the next pass instead of being cleared here.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.belsarix.dto.MembersModel membersModelRight = mMembersModelRight;
        com.belsarix.dto.MembersModel membersModelLeft = mMembersModelLeft;
        com.belsarix.dto.View view = mView;
        // Whatever stays null or 0 in these locals is what the views receive when the matching
        // model or view is null.
        java.lang.String membersModelRightName = null;
        java.lang.String membersModelRightInitChar = null;
        java.lang.String membersModelRightColor = null;
        java.lang.String membersModelRightAmount = null;
        java.lang.String membersModelRightSymbol = null;
        java.lang.String membersModelRightSymbolAmount = null;
        boolean membersModelRightNotNull = false;
        java.lang.String membersModelLeftName = null;
        java.lang.String membersModelLeftInitChar = null;
        java.lang.String membersModelLeftColor = null;
        java.lang.String membersModelLeftAmount = null;
        java.lang.String membersModelLeftSymbol = null;
        java.lang.String membersModelLeftSymbolAmount = null;
        int viewGetVisible = 0;
        int viewGetGone = 0;
        int membersModelRightVisibility = 0;

        // 0x20fd is the union of every right-side bit (0x1, 0x4, 0x8–0x80) and 0x2000. Each inner
        // mask picks one field bit plus 0x1 and 0x2000.
        if ((dirtyFlags & 0x20fdL) != 0) {
                if ((dirtyFlags & 0x2021L) != 0) {
                    if (membersModelRight != null) {
                        // read membersModelRight.name
                        membersModelRightName = membersModelRight.getName();
                    }
                }
                if ((dirtyFlags & 0x2009L) != 0) {
                    if (membersModelRight != null) {
                        // read membersModelRight.initChar
                        membersModelRightInitChar = membersModelRight.getInitChar();
                    }
                }
                if ((dirtyFlags & 0x2011L) != 0) {
                    if (membersModelRight != null) {
                        // read membersModelRight.color
                        membersModelRightColor = membersModelRight.getColor();
                    }
                }
                if ((dirtyFlags & 0x2005L) != 0) {
                    // Under mask 0x2005, a new right model, a new view or a full refresh all
                    // recheck this. The result also chooses the computed bit: 0x8000 reads the
                    // visible value and 0x4000 reads the gone one.
                    membersModelRightNotNull = membersModelRight != null;
                    // the right column is visible only when a right member is bound
                    if (membersModelRightNotNull) {
                        dirtyFlags |= 0x8000L;
                    }
                    else {
                        dirtyFlags |= 0x4000L;
                    }
                }
                // Symbol and amount share the mask 0x20c1 because they feed one string, so a
                // change to either rereads both.
                if ((dirtyFlags & 0x20c1L) != 0) {
                    if (membersModelRight != null) {
                        // read membersModelRight.amount
                        membersModelRightAmount = membersModelRight.getAmount();
                        // read membersModelRight.symbol
                        membersModelRightSymbol = membersModelRight.getSymbol();
                    }
                    // Symbol comes first: a symbol "$" and an amount "12.50" give "$12.50".
                    membersModelRightSymbolAmount = membersModelRightSymbol + membersModelRightAmount;
                }
        }
        // 0x3f02 is the left-side union of 0x2, 0x100–0x1000 and 0x2000. It leaves out 0x4 because
        // no left view has a visibility binding.
        if ((dirtyFlags & 0x3f02L) != 0) {
                if ((dirtyFlags & 0x3802L) != 0) {
                    if (membersModelLeft != null) {
                        // read membersModelLeft.symbol
                        membersModelLeftSymbol = membersModelLeft.getSymbol();
                        // read membersModelLeft.amount
                        membersModelLeftAmount = membersModelLeft.getAmount();
                    }
                    membersModelLeftSymbolAmount = membersModelLeftSymbol + membersModelLeftAmount;
                }
                if ((dirtyFlags & 0x2102L) != 0) {
                    if (membersModelLeft != null) {
                        // read membersModelLeft.initChar
                        membersModelLeftInitChar = membersModelLeft.getInitChar();
                    }
                }
                if ((dirtyFlags & 0x2202L) != 0) {
                    if (membersModelLeft != null) {
                        // read membersModelLeft.color
                        membersModelLeftColor = membersModelLeft.getColor();
                    }
                }
                if ((dirtyFlags & 0x2402L) != 0) {
                    if (membersModelLeft != null) {
                        // read membersModelLeft.name
                        membersModelLeftName = membersModelLeft.getName();
                    }
                }
        }
        // The bits 0x4000 and 0x8000 come only from the branch above and never from mDirtyFlags.
        // The view is therefore read only while visibility is being recomputed, and only the
        // getter for the chosen case runs.
        if ((dirtyFlags & 0xc000L) != 0) {
                if ((dirtyFlags & 0x8000L) != 0) {
                    if (view != null) {
                        // read view.getVisible()
                        viewGetVisible = view.getVisible();
                    }
                }
                if ((dirtyFlags & 0x4000L) != 0) {
                    if (view != null) {
                        // read view.getGone()
                        viewGetGone = view.getGone();
                    }
                }
        }
        if ((dirtyFlags & 0x2005L) != 0) {
            // Example: a right model is bound and getVisible returns v, so 0x8000 was set and the
            // visibility is v. If view is null, both getters are skipped and the result is 0.
            membersModelRightVisibility = membersModelRightNotNull ? viewGetVisible : viewGetGone;
        }

        if ((dirtyFlags & 0x3802L) != 0) {
            // All writes come after all reads, and each write uses the same mask that guarded its
            // value's computation.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.leftAmount, membersModelLeftSymbolAmount);
        }
        if ((dirtyFlags & 0x2102L) != 0) {
            // CircularTextView's own setText and setCircleColor are called directly, with no
            // binding adapter in between.
            this.leftCircularText.setText(membersModelLeftInitChar);
        }
        if ((dirtyFlags & 0x2202L) != 0) {
            this.leftCircularText.setCircleColor(membersModelLeftColor);
        }
        if ((dirtyFlags & 0x2402L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.leftName, membersModelLeftName);
        }
        if ((dirtyFlags & 0x20c1L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rightAmount, membersModelRightSymbolAmount);
        }
        if ((dirtyFlags & 0x2005L) != 0) {
            // All three right views share one visibility value, so the column shows or hides as a
            // unit.
            this.rightAmount.setVisibility(membersModelRightVisibility);
            this.rightCircularText.setVisibility(membersModelRightVisibility);
            this.rightName.setVisibility(membersModelRightVisibility);
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            this.rightCircularText.setText(membersModelRightInitChar);
        }
        if ((dirtyFlags & 0x2011L) != 0) {
            this.rightCircularText.setCircleColor(membersModelRightColor);
        }
        if ((dirtyFlags & 0x2021L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rightName, membersModelRightName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
