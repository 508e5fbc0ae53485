/*
 * Declares the binding for a payer card. The card has a CardView root with four RectangleView
 * borders, a circular initial, a name and a read-only amount TextView, placed by two guidelines.
 * It carries two variables, a MembersModel and a selected member name, each with a getter here and
 * an abstract setter that the subclass supplies. All of the static inflate and bind helpers target
 * the create_expense_payers_layout resource; those without a component argument use
 * DataBindingUtil's default component.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belsarix.drawables.CircularTextView;
import com.belsarix.drawables.RectangleView;
import com.belsarix.dto.MembersModel;

public abstract class CreateExpensePayersLayoutBinding extends ViewDataBinding {
    @NonNull
    public final TextView amount;
    @NonNull
    public final RectangleView bottomBorder;
    @NonNull
    public final androidx.cardview.widget.CardView cardView;
    @NonNull
    public final CircularTextView circularTextView;
    @NonNull
    public final Guideline guideline29;
    @NonNull
    public final Guideline guideline32;
    @NonNull
    public final RectangleView leftBorder;
    @NonNull
    public final TextView name;
    @NonNull
    public final RectangleView rightBorder;
    @NonNull
    public final RectangleView topBorder;
    /**
     * Set by the subclass's setMember and returned unchanged by getMember, so it is null until a
     * member is set.
     */
    @Bindable
    protected MembersModel mMember;
    /**
     * Holds the value given to setSelectedMemberName, null until that is called.
     */
    @Bindable
    protected String mSelectedMemberName;

    /**
     * Each view argument is stored in the final field of the same name; the subclass decides which
     * mapped view goes to each parameter.
     */
    protected CreateExpensePayersLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView amount, RectangleView bottomBorder, androidx.cardview.widget.CardView cardView, CircularTextView circularTextView, Guideline guideline29, Guideline guideline32, RectangleView leftBorder, TextView name, RectangleView rightBorder, RectangleView topBorder) {
        super(_bindingComponent, _root, _localFieldCount);
        this.amount = amount;
        this.bottomBorder = bottomBorder;
        this.cardView = cardView;
        this.circularTextView = circularTextView;
        this.guideline29 = guideline29;
        this.guideline32 = guideline32;
        this.leftBorder = leftBorder;
        this.name = name;
        this.rightBorder = rightBorder;
        this.topBorder = topBorder;
    }

    public abstract void setMember(@Nullable MembersModel Member);

    @Nullable
    public MembersModel getMember() {
        return mMember;
    }

    public abstract void setSelectedMemberName(@Nullable String SelectedMemberName);

    @Nullable
    public String getSelectedMemberName() {
        return mSelectedMemberName;
    }

    @NonNull
    public static CreateExpensePayersLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the inflated card is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static CreateExpensePayersLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (CreateExpensePayersLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.belsarix.R.layout.create_expense_payers_layout, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CreateExpensePayersLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static CreateExpensePayersLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and without attaching, so the caller adds the returned card to a
        // container.
        return (CreateExpensePayersLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.belsarix.R.layout.create_expense_payers_layout, null, false, bindingComponent);
    }
    @NonNull
    public static CreateExpensePayersLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static CreateExpensePayersLayoutBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast assumes the view was inflated from create_expense_payers_layout.
        return (CreateExpensePayersLayoutBinding)bind(bindingComponent, view, com.belsarix.R.layout.create_expense_payers_layout);
    }
}
