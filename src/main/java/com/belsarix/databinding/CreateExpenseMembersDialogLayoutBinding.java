/*
 * Abstract binding for the create-expense members dialog layout. It exposes the save button and
 * its layout, plus two bindable lists, members and payersList. The subclass supplies the setters,
 * and the getters return the last stored lists. Static inflate and bind factories target
 * R.layout.create_expense_members_dialog_layout and fall back to DataBindingUtil's default
 * component.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.belsarix.R;

public abstract class CreateExpenseMembersDialogLayoutBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final android.widget.Button saveButton;

  @NonNull
  public final android.widget.LinearLayout saveButtonLayout;

  /**
   * A raw ArrayList, so the element type is not checked at compile time.
   */
  @Bindable
  protected java.util.ArrayList mMembers;

  @Bindable
  protected java.util.ArrayList mPayersList;

  /**
   * _localFieldCount is passed through to the base class, and the views arrive already cast by the
   * subclass.
   */
  protected CreateExpenseMembersDialogLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, android.widget.Button saveButton,
      android.widget.LinearLayout saveButtonLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.saveButton = saveButton;
    this.saveButtonLayout = saveButtonLayout;
  }

  /**
   * Implementations store the list and schedule a rebind.
   */
  public abstract void setMembers(@Nullable java.util.ArrayList members);

  @Nullable
  public java.util.ArrayList getMembers() {
    return mMembers;
  }

  /**
   * Implementations store the list and schedule a rebind.
   */
  public abstract void setPayersList(@Nullable java.util.ArrayList payersList);

  @Nullable
  public java.util.ArrayList getPayersList() {
    return mPayersList;
  }

  @NonNull
  public static CreateExpenseMembersDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateExpenseMembersDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the dialog layout and returns its binding. attachToRoot follows
    // LayoutInflater.
    return androidx.databinding.ViewDataBinding.<CreateExpenseMembersDialogLayoutBinding>inflateInternal(inflater, R.layout.create_expense_members_dialog_layout, root, attachToRoot, component);
  }

  @NonNull
  public static CreateExpenseMembersDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateExpenseMembersDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must place the returned root, for example in a
    // dialog.
    return androidx.databinding.ViewDataBinding.<CreateExpenseMembersDialogLayoutBinding>inflateInternal(inflater, R.layout.create_expense_members_dialog_layout, null, false, component);
  }

  @NonNull
  public static CreateExpenseMembersDialogLayoutBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateExpenseMembersDialogLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from this dialog layout.
    return (CreateExpenseMembersDialogLayoutBinding)bind(component, view, R.layout.create_expense_members_dialog_layout);
  }
}
