/*
 * Declares the binding for the settle card layout, which shows one settlement between two
 * currencies. It holds two guidelines and two text views by id, plus the SettleInfoModel variable.
 * Instances come from inflating settle_distinct_currency_settle_card_layout or from binding a view
 * that already exists. The subclass implements setSettleInfoModel.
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
import com.belsarix.viewmodel.SettleInfoModel;

public abstract class SettleDistinctCurrencySettleCardLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline23;

  @NonNull
  public final Guideline guideline26;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @Bindable
  protected SettleInfoModel mSettleInfoModel;

  /**
   * The view arguments come from the array mapBindings fills. _localFieldCount is the number of
   * observable fields the subclass tracks.
   */
  protected SettleDistinctCurrencySettleCardLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline guideline23, Guideline guideline26, TextView textView,
      TextView textView2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline23 = guideline23;
    this.guideline26 = guideline26;
    this.textView = textView;
    this.textView2 = textView2;
  }

  /**
   * Implementations store the model and schedule a rebind of the three texts.
   */
  public abstract void setSettleInfoModel(@Nullable SettleInfoModel settleInfoModel);

  @Nullable
  public SettleInfoModel getSettleInfoModel() {
    return mSettleInfoModel;
  }

  @NonNull
  public static SettleDistinctCurrencySettleCardLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component set through DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettleDistinctCurrencySettleCardLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With attachToRoot false, root only provides layout parameters to the inflated view.
    return ViewDataBinding.<SettleDistinctCurrencySettleCardLayoutBinding>inflateInternal(inflater, R.layout.settle_distinct_currency_settle_card_layout, root, attachToRoot, component);
  }

  @NonNull
  public static SettleDistinctCurrencySettleCardLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettleDistinctCurrencySettleCardLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and does not attach.
    return ViewDataBinding.<SettleDistinctCurrencySettleCardLayoutBinding>inflateInternal(inflater, R.layout.settle_distinct_currency_settle_card_layout, null, false, component);
  }

  public static SettleDistinctCurrencySettleCardLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettleDistinctCurrencySettleCardLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // For a view already inflated from this layout: returns its binding without inflating again.
    return (SettleDistinctCurrencySettleCardLayoutBinding)bind(component, view, R.layout.settle_distinct_currency_settle_card_layout);
  }
}
