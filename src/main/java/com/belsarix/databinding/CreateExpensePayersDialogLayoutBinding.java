/*
 * Declares the binding for the payers dialog. The constructor fixes seven views (a currency
 * spinner, two guidelines, a linear layout, a payers RecyclerView, its constraint layout container
 * and a save button), and one bindable PayersModel from the viewmodel package has a setter that a
 * subclass supplies. The inflate overloads inflate create_expense_payers_dialog_layout through
 * inflateInternal, using DataBindingUtil's default component when none is given. bind wraps a view
 * already inflated from that layout. getPayersModel returns what the subclass's setter last
 * stored, which is null before that.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.viewmodel.PayersModel;

public abstract class CreateExpensePayersDialogLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Spinner currencyList;

  @NonNull
  public final Guideline guideline30;

  @NonNull
  public final Guideline guideline31;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Nothing in this class sets an adapter or items on this list.
   */
  @NonNull
  public final RecyclerView payersList;

  @NonNull
  public final ConstraintLayout payersListLayout;

  @NonNull
  public final Button saveButton;

  /**
   * The model type here comes from com.belsarix.viewmodel, whereas the member row binding takes
   * its model from com.belsarix.dto.
   */
  @Bindable
  protected PayersModel mPayersModel;

  /**
   * Views are assigned by position, so callers must pass them in this order. _localFieldCount is
   * handed unchanged to ViewDataBinding.
   */
  protected CreateExpensePayersDialogLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Spinner currencyList, Guideline guideline30, Guideline guideline31,
      LinearLayout linearLayout, RecyclerView payersList, ConstraintLayout payersListLayout,
      Button saveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currencyList = currencyList;
    this.guideline30 = guideline30;
    this.guideline31 = guideline31;
    this.linearLayout = linearLayout;
    this.payersList = payersList;
    this.payersListLayout = payersListLayout;
    this.saveButton = saveButton;
  }

  public abstract void setPayersModel(@Nullable PayersModel payersModel);

  @Nullable
  public PayersModel getPayersModel() {
    return mPayersModel;
  }

  /**
   * With attachToRoot true the dialog content is added to root; root may be null when not
   * attaching.
   */
  @NonNull
  public static CreateExpensePayersDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateExpensePayersDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CreateExpensePayersDialogLayoutBinding>inflateInternal(inflater, R.layout.create_expense_payers_dialog_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, using the default component.
   */
  @NonNull
  public static CreateExpensePayersDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateExpensePayersDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CreateExpensePayersDialogLayoutBinding>inflateInternal(inflater, R.layout.create_expense_payers_dialog_layout, null, false, component);
  }

  /**
   * Expects a view whose layout is create_expense_payers_dialog_layout, because that layout id is
   * what the lookup in the two-argument form uses.
   */
  public static CreateExpensePayersDialogLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CreateExpensePayersDialogLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CreateExpensePayersDialogLayoutBinding)bind(component, view, R.layout.create_expense_payers_dialog_layout);
  }
}
