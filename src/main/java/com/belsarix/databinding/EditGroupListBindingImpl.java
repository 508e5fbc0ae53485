/*
 * Binds a GroupCardModel to a group list card: a LinearLayout root holding a CircularTextView, the
 * inherited grpName text and a "Created: ..." text. setGroup (also reached through setVariable)
 * starts observing the model as local field 0 and sets dirty bit 0x1. invalidateAll sets bit 0x2.
 * Either one asks for a rebind. executeBindings takes and clears the bits under the object's lock,
 * then reads the model's name, initial character, colour and creation date and writes them to the
 * views. A BR._all notice from the observed model also sets bit 0x1 through onFieldChange.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belsarix.BR;
import com.belsarix.R;

public class EditGroupListBindingImpl extends EditGroupListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no bound expressions get fixed slots 4 to 9 in the array
        // mapBindings fills. Slots 0 to 3 hold the root and the three views written in
        // executeBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.card_view, 4);
        sViewsWithIds.put(R.id.guideline1, 5);
        sViewsWithIds.put(R.id.guideline2, 6);
        sViewsWithIds.put(R.id.guideline27, 7);
        sViewsWithIds.put(R.id.guideline28, 8);
        sViewsWithIds.put(R.id.select_group, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.belsarix.drawables.CircularTextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView3;

    public EditGroupListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the length of the bindings array: slots 0 to 9, up to the highest index stored in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private EditGroupListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observable local fields, matching the single slot 0 used by
        // updateRegistration in setGroup. bindings[2] becomes the inherited grpName.
        super(bindingComponent, root, 1
            , (androidx.cardview.widget.CardView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            );
        // Clears the tag that mapBindings used to find this view in the layout.
        this.grpName.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.belsarix.drawables.CircularTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Schedules a first full bind, so the views are filled even if setGroup is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing. Bit 0x2 on its own already passes the 0x3 test in
                // executeBindings, so a pending 0x1 bit adds nothing.
                mDirtyFlags = 0x2L;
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
        // Any variable id other than BR.group leaves the binding unchanged and returns false.
        if (BR.group == variableId) {
            setGroup((com.belsarix.viewmodel.GroupCardModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGroup(@Nullable com.belsarix.viewmodel.GroupCardModel Group) {
        // Moves the change listener from the previous model to this one, or drops it for null.
        // onFieldChange then only hears about the current model.
        updateRegistration(0, Group);
        this.mGroup = Group;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.group);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only slot registered, so any other slot id falls through and returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeGroup((com.belsarix.viewmodel.GroupCardModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only a BR._all notice marks the binding dirty and returns true. A notice for a single
     * property id returns false and leaves the views as they are.
     */
    private boolean onChangeGroup(com.belsarix.viewmodel.GroupCardModel Group, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing inside the lock means a setter that runs while binding is in
            // progress sets fresh bits. Those bits trigger another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String groupColor = null;
        com.belsarix.viewmodel.GroupCardModel group = mGroup;
        java.lang.String stringValueOfCreatedOn = null;
        java.lang.String groupName = null;
        java.lang.String groupInitChar = null;
        java.lang.String groupCreatedDate = null;

        // Mask 0x3 covers both the model bit and the invalidate bit, so either one recomputes
        // every value.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null group all four strings stay null. The concatenation below still
                // runs, so the third text reads "Created: null"; otherwise it is "Created: "
                // followed by the createdDate string unchanged.
                if (group != null) {
                    // read group.color
                    groupColor = group.getColor();
                    // read group.name
                    groupName = group.getName();
                    // read group.initChar
                    groupInitChar = group.getInitChar();
                    // read group.createdDate
                    groupCreatedDate = group.getCreatedDate();
                }


                // read ("Created: ") + (group.createdDate)
                stringValueOfCreatedOn = ("Created: ") + (groupCreatedDate);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.grpName, groupName);
            this.mboundView1.setText(groupInitChar);
            this.mboundView1.setCircleColor(groupColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, stringValueOfCreatedOn);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): group
        flag 1 (0x2L): null
    flag mapping end*/
}
