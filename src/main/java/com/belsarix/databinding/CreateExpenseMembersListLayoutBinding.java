/*
 * Declares the binding contract for a two-column member row. Ten views are fixed at construction,
 * and three bindable variables (a left member, a right member and a com.belsarix.dto.View value)
 * have setters that a subclass must implement. Every inflate overload ends in inflateInternal with
 * the create_expense_members_list_layout resource, and the forms without a component argument pass
 * DataBindingUtil's default one. bind wraps a view already inflated from that same layout. The
 * getters return whatever the subclass's setter last stored, which is null before any set.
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

public abstract class CreateExpenseMembersListLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline33;

  @NonNull
  public final Guideline guideline34;

  @NonNull
  public final Guideline guideline35;

  @NonNull
  public final Guideline guideline36;

  @NonNull
  public final TextView leftAmount;

  @NonNull
  public final CircularTextView leftCircularText;

  @NonNull
  public final TextView leftName;

  @NonNull
  public final TextView rightAmount;

  @NonNull
  public final CircularTextView rightCircularText;

  @NonNull
  public final TextView rightName;

  /**
   * Protected, so the subclass's setters can write these fields before raising a property change.
   */
  @Bindable
  protected MembersModel mMembersModelLeft;

  @Bindable
  protected MembersModel mMembersModelRight;

  /**
   * Typed as com.belsarix.dto.View, not android.view.View, while the inflate and bind parameters
   * use the Android type.
   */
  @Bindable
  protected com.belsarix.dto.View mView;

  /**
   * Each view is assigned by position, so the subclass must pass them in exactly this order.
   * _localFieldCount goes straight to ViewDataBinding as the number of objects the subclass may
   * observe.
   */
  protected CreateExpenseMembersListLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline guideline33, Guideline guideline34, Guideline guideline35,
      Guideline guideline36, TextView leftAmount, CircularTextView leftCircularText,
      TextView leftName, TextView rightAmount, CircularTextView rightCircularText,
      TextView rightName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline33 = guideline33;
    this.guideline34 = guideline34;
    this.guideline35 = guideline35;
    this.guideline36 = guideline36;
    this.leftAmount = leftAmount;
    this.leftCircularText = leftCircularText;
    this.leftName = leftName;
    this.rightAmount = rightAmount;
    this.rightCircularText = rightCircularText;
    this.rightName = rightName;
  }

  public abstract void setMembersModelLeft(@Nullable MembersModel membersModelLeft);

  @Nullable
  public MembersModel getMembersModelLeft() {
    return mMembersModelLeft;
  }

  public abstract void setMembersModelRight(@Nullable MembersModel membersModelRight);

  @Nullable
  public MembersModel getMembersModelRight() {
    return mMembersModelRight;
  }

  public abstract void setView(@Nullable com.belsarix.dto.View view);

  @Nullable
  public com.belsarix.dto.View getView() {
    return mView;
  }

  /**
   * With attachToRoot true the inflated row is added to root; when not attaching, root may be
   * null.
   */
  @NonNull
  public static CreateExpenseMembersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateExpenseMembersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CreateExpenseMembersListLayoutBinding>inflateInternal(inflater, R.layout.create_expense_members_list_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, using the default component.
   */
  @NonNull
  public static CreateExpenseMembersListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateExpenseMembersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CreateExpenseMembersListLayoutBinding>inflateInternal(inflater, R.layout.create_expense_members_list_layout, null, false, component);
  }

  /**
   * The view must come from create_expense_members_list_layout, because that layout id is what the
   * two-argument form passes on to find the binding.
   */
  public static CreateExpenseMembersListLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CreateExpenseMembersListLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CreateExpenseMembersListLayoutBinding)bind(component, view, R.layout.create_expense_members_list_layout);
  }
}
