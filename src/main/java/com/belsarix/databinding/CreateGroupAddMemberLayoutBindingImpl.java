/*
 * Keeps a member card in step with its ContactCardModel. setContact registers the contact as
 * observable slot 0, and onChangeContact turns name and email notices into dirty bits.
 * executeBindings copies and clears the bits under the lock, calls only the getters it needs, and
 * sets the texts, the circle and the visibility of the buttons and name views. Visibility values
 * come from the model's own visible and gone getters, chosen by whether the contact is active and
 * has an email. Bits: 0x1 contact or _all, 0x2 name, 0x4 email, 0x8 full invalidation.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsarix.BR;
import com.belsarix.R;
import com.belsarix.viewmodel.ContactCardModel;

public class CreateGroupAddMemberLayoutBindingImpl extends CreateGroupAddMemberLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These four views have no binding expression and take slots 7 to 10 of the eleven-entry
        // array, after the seven bound views in slots 0 to 6.
        sViewsWithIds.put(R.id.card_view, 7);
        sViewsWithIds.put(R.id.guideline1, 8);
        sViewsWithIds.put(R.id.guideline2, 9);
        sViewsWithIds.put(R.id.guideline3, 10);
    }

    public CreateGroupAddMemberLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private CreateGroupAddMemberLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the one observable slot, id 0, for the contact; the card view and guidelines
        // are not tag-cleared below because they were found by id.
        super(bindingComponent, root, 1
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.widget.ImageButton) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (com.belsarix.drawables.CircularTextView) bindings[1]
            , (android.widget.ImageButton) bindings[6]
            );
        this.deleteMember.setTag(null);
        this.memEmail.setTag(null);
        this.memName.setTag(null);
        this.memNameNoEmail.setTag(null);
        this.memberLayout.setTag(null);
        this.nameIcon.setTag(null);
        this.restoreMember.setTag(null);
        setRootTag(root);
        // Sets 0x8, which every view mask includes, so the first pass writes all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
        // Any other id returns false.
        if (BR.contact == variableId) {
            setContact((com.belsarix.viewmodel.ContactCardModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setContact(@Nullable ContactCardModel Contact) {
        // Swaps the change listener to the new contact so its notices reach onChangeContact.
        updateRegistration(0, Contact);
        this.mContact = Contact;
        synchronized(this) {
            // 0x1 refreshes every view, since any contact field may differ.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.contact);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeContact((com.belsarix.viewmodel.ContactCardModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only _all, name and email set bits; notices for any other field return false, so the
     * initial, color and active-driven views refresh only on a new contact or _all.
     */
    private boolean onChangeContact(ContactCardModel Contact, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.email) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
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
        com.belsarix.viewmodel.ContactCardModel contact = mContact;
        java.lang.String memberInitChar = null;
        int gone = 0;
        java.lang.String memName = null;
        boolean contactActive = false;
        int visible = 0;
        java.lang.String memEmail = null;
        boolean hasEmail = false;
        java.lang.String contactColor = null;
        int deleteVisibility = 0;
        int restoreVisibility = 0;
        int emailVisibility = 0;
        int noEmailVisibility = 0;

        if ((dirtyFlags & 0xfL) != 0) {

                // 0xb means a name change or a full refresh; 0x9, the active, initial and color
                // group, has no field bit of its own.
                if ((dirtyFlags & 0xbL) != 0) {
                        if (contact != null) {
                            // read contact.name
                            memName = contact.getName();
                        }
                }
                if ((dirtyFlags & 0x9L) != 0) {

                        if (contact != null) {
                            // read contact.initChar
                            memberInitChar = contact.getInitChar();
                            // read contact.active
                            contactActive = contact.isActive();
                            // read contact.color
                            contactColor = contact.getColor();
                        }
                        // Active sets 0x20 and 0x80, inactive sets 0x10 and 0x40; each pair asks
                        // for one visible and one gone value below.
                        if((dirtyFlags & 0x9L) != 0) {
                            if(contactActive) {
                                    dirtyFlags |= 0xa0L;
                            }
                            else {
                                    dirtyFlags |= 0x50L;
                            }
                        }
                }
                if ((dirtyFlags & 0xdL) != 0) {

                        if (contact != null) {
                            // read contact.email
                            memEmail = contact.getEmail();
                        }

                        // read (contact.email.length()) > (0)
                        hasEmail = ((memEmail != null) ? (memEmail.length()) : 0) > (0);
                    // Has-email sets 0x200 and 0x800, no email sets 0x100 and 0x400. For example,
                    // an email of length 5 gives hasEmail true, and a null or empty one gives
                    // false.
                    if((dirtyFlags & 0xdL) != 0) {
                        if(hasEmail) {
                                dirtyFlags |= 0xa00L;
                        }
                        else {
                                dirtyFlags |= 0x500L;
                        }
                    }
                }
        }

        // 0x990 collects the branch bits that use gone, and 0x660 those that use visible, so each
        // getter runs only when a chosen branch needs it; with a null contact both stay 0.
        if ((dirtyFlags & 0x990L) != 0) {

                if (contact != null) {
                    // read contact.gone
                    gone = contact.getGone();
                }
        }
        if ((dirtyFlags & 0x660L) != 0) {

                if (contact != null) {
                    // read contact.visible
                    visible = contact.getVisible();
                }
        }

        // The delete and restore buttons get opposite values: an active contact gets visible for
        // delete and gone for restore, and an inactive one the reverse.
        if((dirtyFlags & 0x9L) != 0) {

                // read contact.active ? visible : gone
                deleteVisibility = contactActive ? (visible) : (gone);
                // read contact.active ? gone : visible
                restoreVisibility = contactActive ? (gone) : (visible);
        }

        // memEmail and memName share one visibility and memNameNoEmail takes the opposite, so the
        // name shows either beside the email or alone.
        if((dirtyFlags & 0xdL) != 0) {

                // read (contact.email.length()) > (0) ? visible : gone
                emailVisibility = hasEmail ? (visible) : (gone);
                // read (contact.email.length()) > (0) ? gone : visible
                noEmailVisibility = hasEmail ? (gone) : (visible);
        }
        if ((dirtyFlags & 0x9L) != 0) {

                this.deleteMember.setVisibility(deleteVisibility);
                this.nameIcon.setText(memberInitChar);
                this.nameIcon.setCircleColor(contactColor);
                this.restoreMember.setVisibility(restoreVisibility);
        }
        if ((dirtyFlags & 0xdL) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.memEmail, memEmail);
                this.memEmail.setVisibility(emailVisibility);
                this.memName.setVisibility(emailVisibility);
                this.memNameNoEmail.setVisibility(noEmailVisibility);
        }
        // Both name views receive the same text; the visibility set above decides which one is
        // seen.
        if ((dirtyFlags & 0xbL) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.memName, memName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.memNameNoEmail, memName);
        }
    }
    /**
     * The all-ones start value is overwritten by invalidateAll in the constructor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
