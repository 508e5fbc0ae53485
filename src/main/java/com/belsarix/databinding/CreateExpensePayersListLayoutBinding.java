/*
 * Declares the bindable view holder for one row of the expense payers list. It exposes the
 * layout's amount text, initial-letter circle, name text and two guidelines as final fields. It
 * also holds a MembersModel and an Integer visibility value as bindable variables. Static inflate
 * and bind methods create an instance for the create_expense_payers_list_layout resource, and the
 * two setters are abstract, left to a subclass that pushes values into the views.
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

import com.belsarix.R;
import com.belsarix.drawables.CircularTextView;
import com.belsarix.dto.MembersModel;

public abstract class CreateExpensePayersListLayoutBinding extends ViewDataBinding {
  /**
   * Each view field is assigned once in the constructor and never reassigned afterwards.
   */
  @NonNull
  public final TextView amount;

  @NonNull
  public final CircularTextView circularTextView2;

  @NonNull
  public final Guideline guideline292;

  @NonNull
  public final Guideline guideline322;

  @NonNull
  public final TextView name2;

  /**
   * Set only through the abstract setMember; getMember returns the last value stored here, which
   * may be null.
   */
  @Bindable
  protected MembersModel mMember;

  @Bindable
  protected Integer mIsVisible;

  /**
   * _localFieldCount is the number of observable objects the binding can watch, and it is passed
   * straight to ViewDataBinding.
   */
  protected CreateExpensePayersListLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView amount, CircularTextView circularTextView2, Guideline guideline292,
      Guideline guideline322, TextView name2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amount = amount;
    this.circularTextView2 = circularTextView2;
    this.guideline292 = guideline292;
    this.guideline322 = guideline322;
    this.name2 = name2;
  }

  public abstract void setMember(@Nullable MembersModel member);

  @Nullable
  public MembersModel getMember() {
    return mMember;
  }

  public abstract void setIsVisible(@Nullable Integer isVisible);

  @Nullable
  public Integer getIsVisible() {
    return mIsVisible;
  }

  /**
   * Delegates to the four-argument form with the default binding component; attachToRoot true adds
   * the inflated row to root.
   */
  @NonNull
  public static CreateExpensePayersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateExpensePayersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CreateExpensePayersListLayoutBinding>inflateInternal(inflater, R.layout.create_expense_payers_list_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and does not attach the row anywhere.
   */
  @NonNull
  public static CreateExpensePayersListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateExpensePayersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CreateExpensePayersListLayoutBinding>inflateInternal(inflater, R.layout.create_expense_payers_list_layout, null, false, component);
  }

  /**
   * Wraps a view already inflated from create_expense_payers_list_layout instead of inflating a
   * new one; the cast in the two-argument form assumes that layout.
   */
  public static CreateExpensePayersListLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CreateExpensePayersListLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CreateExpensePayersListLayoutBinding)bind(component, view, R.layout.create_expense_payers_list_layout);
  }
}
