/*
 * Abstract binding for the split-payers layout. It holds final references to the layout's views
 * plus two bindable variables, a PayersModel and a SplitPayersExpenseAdapter row-selection
 * listener. Static inflate and bind factories build or attach an instance for
 * R.layout.activity_split_payers_expense, and the concrete subclass supplies the setters that
 * record dirty state and update the views. Overloads without a component argument delegate to the
 * deprecated ones and pass DataBindingUtil's default component.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.belsarix.R;

public abstract class ActivitySplitPayersExpenseBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final com.google.android.material.appbar.AppBarLayout appBar;

  @NonNull
  public final android.widget.Button calcOpenButton;

  @NonNull
  public final com.belsarix.drawables.CalculatorView calculatorView;

  /**
   * A Button whose text the subclass sets from the model's default currency.
   */
  @NonNull
  public final android.widget.Button editCurrency;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout footer;

  @NonNull
  public final android.widget.Button nextButton;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout parentLayout;

  /**
   * The RecyclerView view. It has the same name as the PayersModel property payersList, but the
   * two are separate things.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView payersList;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout payersListLayout;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView totalAmount;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout totalLayout;

  /**
   * Protected so the subclass setter can assign it. The getter returns whatever was last set,
   * including null.
   */
  @Bindable
  protected com.belsarix.viewmodel.PayersModel mPayersModel;

  @Bindable
  protected com.belsarix.adapters.SplitPayersExpenseAdapter.RowSelectionListener mOnRowSelectListener;

  /**
   * _localFieldCount tells the base class how many observable objects the subclass tracks. The
   * views arrive already cast from the subclass's bindings array.
   */
  protected ActivitySplitPayersExpenseBinding(Object _bindingComponent, View _root,
      int _localFieldCount, com.google.android.material.appbar.AppBarLayout appBar,
      android.widget.Button calcOpenButton, com.belsarix.drawables.CalculatorView calculatorView,
      android.widget.Button editCurrency, androidx.constraintlayout.widget.ConstraintLayout footer,
      android.widget.Button nextButton, androidx.constraintlayout.widget.ConstraintLayout parentLayout,
      androidx.recyclerview.widget.RecyclerView payersList,
      androidx.constraintlayout.widget.ConstraintLayout payersListLayout,
      androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView totalAmount,
      androidx.constraintlayout.widget.ConstraintLayout totalLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.calcOpenButton = calcOpenButton;
    this.calculatorView = calculatorView;
    this.editCurrency = editCurrency;
    this.footer = footer;
    this.nextButton = nextButton;
    this.parentLayout = parentLayout;
    this.payersList = payersList;
    this.payersListLayout = payersListLayout;
    this.toolbar = toolbar;
    this.totalAmount = totalAmount;
    this.totalLayout = totalLayout;
  }

  /**
   * Implementations store the model, register for its property changes and schedule a rebind.
   */
  public abstract void setPayersModel(@Nullable com.belsarix.viewmodel.PayersModel payersModel);

  @Nullable
  public com.belsarix.viewmodel.PayersModel getPayersModel() {
    return mPayersModel;
  }

  /**
   * Implementations store the listener and schedule a rebind; the listener itself is not observed.
   */
  public abstract void setOnRowSelectListener(
      @Nullable com.belsarix.adapters.SplitPayersExpenseAdapter.RowSelectionListener onRowSelectListener);

  @Nullable
  public com.belsarix.adapters.SplitPayersExpenseAdapter.RowSelectionListener getOnRowSelectListener(
      ) {
    return mOnRowSelectListener;
  }

  @NonNull
  public static ActivitySplitPayersExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater: when it is true the inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySplitPayersExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding instance created for it.
    return androidx.databinding.ViewDataBinding.<ActivitySplitPayersExpenseBinding>inflateInternal(inflater, R.layout.activity_split_payers_expense, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySplitPayersExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySplitPayersExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attach is false, so the returned root belongs to no parent until the
    // caller adds it.
    return androidx.databinding.ViewDataBinding.<ActivitySplitPayersExpenseBinding>inflateInternal(inflater, R.layout.activity_split_payers_expense, null, false, component);
  }

  @NonNull
  public static ActivitySplitPayersExpenseBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySplitPayersExpenseBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds to a view that is already inflated. The cast assumes the view came from this layout.
    return (ActivitySplitPayersExpenseBinding)bind(component, view, R.layout.activity_split_payers_expense);
  }
}
