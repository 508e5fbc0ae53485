/*
 * Declares the row binding for a payer entry in the dialog list. The row holds an editable amount
 * field, a circular initial, a name and two guidelines, along with the MembersModel it shows. The
 * constructor sets each view field once, while setMember is left to the subclass, which observes
 * the member and refreshes the views. All of the static inflate and bind methods resolve to the
 * create_expense_payers_dialog_list_layout resource; the overloads that take no component pass
 * DataBindingUtil's default component.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belsarix.drawables.CircularTextView;
import com.belsarix.dto.MembersModel;

public abstract class CreateExpensePayersDialogListLayoutBinding extends ViewDataBinding {
    @NonNull
    public final EditText amount;
    @NonNull
    public final CircularTextView circularTextView;
    @NonNull
    public final Guideline guideline29;
    @NonNull
    public final Guideline guideline32;
    @NonNull
    public final TextView name;
    /**
     * Written by the subclass's setMember. getMember returns it unchanged, so it is null until a
     * member is set.
     */
    @Bindable
    protected MembersModel mMember;

    /**
     * _localFieldCount is the number of observable slots the subclass registers.
     */
    protected CreateExpensePayersDialogListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText amount, CircularTextView circularTextView, Guideline guideline29, Guideline guideline32, TextView name) {
        super(_bindingComponent, _root, _localFieldCount);
        this.amount = amount;
        this.circularTextView = circularTextView;
        this.guideline29 = guideline29;
        this.guideline32 = guideline32;
        this.name = name;
    }

    public abstract void setMember(@Nullable MembersModel Member);

    @Nullable
    public MembersModel getMember() {
        return mMember;
    }

    @NonNull
    public static CreateExpensePayersDialogListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the inflated view is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static CreateExpensePayersDialogListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (CreateExpensePayersDialogListLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.belsarix.R.layout.create_expense_payers_dialog_list_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CreateExpensePayersDialogListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static CreateExpensePayersDialogListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view itself.
        return (CreateExpensePayersDialogListLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.belsarix.R.layout.create_expense_payers_dialog_list_layout, null, false, bindingComponent);
    }
    @NonNull
    public static CreateExpensePayersDialogListLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static CreateExpensePayersDialogListLayoutBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds to a view already inflated from this layout; the cast assumes the view came from
        // it.
        return (CreateExpensePayersDialogListLayoutBinding)bind(bindingComponent, view, com.belsarix.R.layout.create_expense_payers_dialog_list_layout);
    }
}
