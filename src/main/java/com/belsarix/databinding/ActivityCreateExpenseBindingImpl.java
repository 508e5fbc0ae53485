/*
 * Concrete binding for the create-expense screen. It finds views by tag and id, records in the bit
 * mask mDirtyFlags which parts of the ExpensePageModel changed, and in executeBindings rereads
 * only the getters whose bits are set before pushing the values into views. It watches two
 * observables, PayersModel in slot 0 and the ExpensePageModel in slot 1, and onFieldChange turns
 * their property ids into bits. Two-way text listeners write the date and comment fields back
 * through setCreationDate and setComment, and two click-listener holders forward button taps to
 * ExpensePageListeners. mDirtyFlags starts as all ones, and the constructor resets it to 0x80 so
 * the first pass binds everything.
 */
package com.belsarix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belsarix.BR;
import com.belsarix.R;

public class ActivityCreateExpenseBindingImpl extends ActivityCreateExpenseBinding  {

    /**
     * No included layouts, so mapBindings only has to resolve views inside this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to fixed slots 7 to 14 of the bindings array for views that carry no binding
     * expression; slots 0 to 6 belong to tagged views that do, such as the root in slot 0 and the
     * date field in slot 6.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.nestedView, 7);
        sViewsWithIds.put(R.id.cardView2, 8);
        sViewsWithIds.put(R.id.textView7, 9);
        sViewsWithIds.put(R.id.members_list, 10);
        sViewsWithIds.put(R.id.textView8, 11);
        sViewsWithIds.put(R.id.creation_date, 12);
        sViewsWithIds.put(R.id.appBar, 13);
        sViewsWithIds.put(R.id.toolbar, 14);
    }
    // views
    @NonNull
    private final com.google.android.material.textfield.TextInputEditText mboundView1;
    /**
     * The two buttons in slots 3 and 5 only receive click listeners: mboundView3 forwards to
     * onPayersEdit and mboundView5 to onMembersEdit.
     */
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.Button mboundView5;
    // listeners
    private OnClickListenerImpl mExpensePageModelListenersOnMembersEditAndroidViewViewOnClickListener;
    /**
     * Both listener holders are created lazily in executeBindings and then kept, so later rebinds
     * only swap the ExpensePageListeners they forward to and do not allocate new listeners.
     */
    private OnClickListenerImpl1 mExpensePageModelListenersOnPayersEditAndroidViewViewOnClickListener;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener creationDateFieldandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the text of creationDateField changes and copies that text into the model
        // through setCreationDate; while no model is set, the edit stays only in the view.
        @Override
        public void onChange() {
            // Inverse of viewModel.creationDate
            //         is viewModel.setCreationDate((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(creationDateField);
            // localize variables for thread safety
            // viewModel
            com.belsarix.viewmodel.ExpensePageModel viewModel = mExpensePageModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setCreationDate(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Takes the same path for the comment field in slot 1, writing through setComment; its text
     * watcher is attached together with the date field's watcher in executeBindings.
     */
    private androidx.databinding.InverseBindingListener mboundView1androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.comment
            //         is viewModel.setComment((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.belsarix.viewmodel.ExpensePageModel viewModel = mExpensePageModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setComment(((java.lang.String) (callbackArg_0)));
            }
        }
    };

    /**
     * mapBindings walks the inflated tree and fills a 15-element array, one slot for each view
     * listed in the constructor below.
     */
    public ActivityCreateExpenseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    /**
     * The 2 passed to the superclass reserves the two observable slots that onFieldChange handles.
     * The argument order must match the parent constructor's parameter order, because each array
     * element is cast to that position's view type.
     */
    private ActivityCreateExpenseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (com.google.android.material.appbar.AppBarLayout) bindings[13]
            , (androidx.cardview.widget.CardView) bindings[8]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (com.google.android.material.textfield.TextInputLayout) bindings[12]
            , (com.google.android.material.textfield.TextInputEditText) bindings[6]
            , (androidx.cardview.widget.CardView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.core.widget.NestedScrollView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.Toolbar) bindings[14]
            );
        // Clears the tags that mapBindings used to find these views, so the views no longer carry
        // binding markers.
        this.createExpenseLayout.setTag(null);
        this.creationDateField.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        this.membersListView.setTag(null);
        this.payersList.setTag(null);
        // Stores this binding on the root view, so a later bind on the same view finds it and does
        // not create a new one.
        setRootTag(root);
        // Sets the 0x80 bit and schedules the first executeBindings, which then fills every view
        // and attaches the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask in executeBindings includes 0x80, so this bit forces all values to be
                // read again; plain assignment is enough because this bit already covers the
                // others.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change is waiting for the next executeBindings pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.expensePageModel is accepted; any other id returns false and changes no state.
        boolean variableSet = true;
        // expensePageModel
        if (BR.expensePageModel == variableId) {
            setExpensePageModel((com.belsarix.viewmodel.ExpensePageModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setExpensePageModel(@Nullable com.belsarix.viewmodel.ExpensePageModel ExpensePageModel) {
        // Moves slot 1 observation to the new model and drops any callback on the old one, so the
        // new model's property changes arrive in onFieldChange.
        updateRegistration(1, ExpensePageModel);
        this.mExpensePageModel = ExpensePageModel;
        synchronized(this) {
            // Bit 0x2 means the model object itself changed. Every value mask includes it and only
            // the text-watcher mask does not, so all values are reread.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.expensePageModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the PayersModel registered during executeBindings and slot 1 is the
        // ExpensePageModel registered in setExpensePageModel; returning true makes the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeExpensePageModelPayersModel((com.belsarix.viewmodel.PayersModel) object, fieldId);
            case 1 :
                return onChangeExpensePageModel((com.belsarix.viewmodel.ExpensePageModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeExpensePageModelPayersModel(com.belsarix.viewmodel.PayersModel ExpensePageModelPayersModel, int fieldId) {
        // whole object
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // payersList
        else if (fieldId == BR.payersList) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeExpensePageModel(com.belsarix.viewmodel.ExpensePageModel ExpensePageModel, int fieldId) {
        // whole object
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // comment
        else if (fieldId == BR.comment) {
            synchronized(this) {
                    // Each property id gets its own bit, so only that getter is reread. For
                    // example, a comment notification sets 0x8, which matches only mask 0x8a and
                    // refreshes only mboundView1.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // payersModel
        else if (fieldId == BR.payersModel) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // listeners
        else if (fieldId == BR.listeners) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // membersModels
        else if (fieldId == BR.membersModels) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // creationDate
        else if (fieldId == BR.creationDate) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the mask under the lock, so changes that arrive while views are being
        // updated set fresh bits and cause another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // viewModel.getPayersModel()
        com.belsarix.viewmodel.PayersModel viewModelPayersModel = null;
        // viewModel.getMembersModels()
        java.util.ArrayList<com.belsarix.dto.MembersModel> viewModelMembersModels = null;
        // viewModelListenersOnMembersEditAndroidViewViewOnClickListener
        OnClickListenerImpl viewModelListenersOnMembersEditAndroidViewViewOnClickListener = null;
        // viewModelListenersOnPayersEditAndroidViewViewOnClickListener
        OnClickListenerImpl1 viewModelListenersOnPayersEditAndroidViewViewOnClickListener = null;
        // viewModel.getComment()
        java.lang.String viewModelComment = null;
        // viewModel.getCreationDate()
        java.lang.String viewModelCreationDate = null;
        // viewModel.getPayersModel().getPayersList()
        java.util.ArrayList<com.belsarix.dto.MembersModel> viewModelPayersModelPayersList = null;
        // viewModel.getListeners()
        com.belsarix.listeners.ExpensePageListeners viewModelListeners = null;
        // viewModel
        com.belsarix.viewmodel.ExpensePageModel viewModel = mExpensePageModel;

        // 0xff covers all eight bits; when none is set nothing is read, and each later block tests
        // its own subset.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0x87 combines the invalidate, model-swap, payersList and payersModel bits, and the
            // payers list must be read again when any of them changes.
            if ((dirtyFlags & 0x87L) != 0) {
                    // read viewModel.getPayersModel()
                    viewModelPayersModel = viewModel != null ? viewModel.getPayersModel() : null;
                    // Points slot 0 at the current PayersModel so that its changes reach
                    // onFieldChange; a null model or a null PayersModel removes that observation.
                    updateRegistration(0, viewModelPayersModel);
                    // read viewModel.getPayersModel().getPayersList()
                    viewModelPayersModelPayersList = viewModelPayersModel != null ? viewModelPayersModel.getPayersList() : null;
            }
            if ((dirtyFlags & 0x8aL) != 0) {

                    // read viewModel.getComment()
                    viewModelComment = viewModel != null ? viewModel.getComment() : null;
            }
            if ((dirtyFlags & 0xa2L) != 0) {

                    // read viewModel.getMembersModels()
                    viewModelMembersModels = viewModel != null ? viewModel.getMembersModels() : null;
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    // read viewModel.getCreationDate()
                    viewModelCreationDate = viewModel != null ? viewModel.getCreationDate() : null;
            }
            if ((dirtyFlags & 0x92L) != 0) {

                    // read viewModel.getListeners()
                    viewModelListeners = viewModel != null ? viewModel.getListeners() : null;


                // When getListeners returns null, both click-listener locals stay null, so the
                // buttons' listeners are cleared below.
                if (viewModelListeners != null) {
                    // read viewModel.getListeners()::onMembersEdit
                    viewModelListenersOnMembersEditAndroidViewViewOnClickListener = ((mExpensePageModelListenersOnMembersEditAndroidViewViewOnClickListener == null) ? (mExpensePageModelListenersOnMembersEditAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mExpensePageModelListenersOnMembersEditAndroidViewViewOnClickListener).setValue(viewModelListeners);
                    // read viewModel.getListeners()::onPayersEdit
                    viewModelListenersOnPayersEditAndroidViewViewOnClickListener = ((mExpensePageModelListenersOnPayersEditAndroidViewViewOnClickListener == null) ? (mExpensePageModelListenersOnPayersEditAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mExpensePageModelListenersOnPayersEditAndroidViewViewOnClickListener).setValue(viewModelListeners);
                }
            }
        }
        // Both buttons depend on the same listeners object, so they are updated together under
        // 0x92.
        if ((dirtyFlags & 0x92L) != 0) {

            this.mboundView3.setOnClickListener(viewModelListenersOnPayersEditAndroidViewViewOnClickListener);
            this.mboundView5.setOnClickListener(viewModelListenersOnMembersEditAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.creationDateField, viewModelCreationDate);
        }
        // Text watchers are attached only on the 0x80 pass after invalidateAll. Setting a new
        // model keeps the existing watchers, which read mExpensePageModel at the moment of each
        // edit.
        if ((dirtyFlags & 0x80L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.creationDateField, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, creationDateFieldandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
        }
        if ((dirtyFlags & 0xa2L) != 0) {

            // Passes the members list to the project's BindingAdapters; the list is null when the
            // model is null or its getter returns null.
            com.belsarix.binding.BindingAdapters.setMembersList(this.membersListView, viewModelMembersModels);
        }
        if ((dirtyFlags & 0x8aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelComment);
        }
        if ((dirtyFlags & 0x87L) != 0) {

            // The payers list is null whenever the model or its PayersModel is null.
            com.belsarix.binding.BindingAdapters.setPayersList(this.payersList, viewModelPayersModelPayersList);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Target object, replaced on each rebind through setValue.
         */
        private com.belsarix.listeners.ExpensePageListeners value;
        /**
         * Returns this when the target is non-null and null otherwise, so a null listeners object
         * leaves the view with no click listener.
         */
        public OnClickListenerImpl setValue(com.belsarix.listeners.ExpensePageListeners value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Reached only through a listener that was installed while value was non-null.
            this.value.onMembersEdit(view); 
        }
    }
    /**
     * Same kind of holder for the payer button, forwarding taps to onPayersEdit.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.belsarix.listeners.ExpensePageListeners value;
        public OnClickListenerImpl1 setValue(com.belsarix.listeners.ExpensePageListeners value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onPayersEdit(view); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
