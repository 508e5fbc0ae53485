/*
 * Declares the binding for the payer summary card layout. It holds the five views the layout
 * exposes by id and the Payer variable, and creates instances either by inflating the layout or by
 * attaching to a view that already exists. PayerSummaryCardLayoutBindingImpl supplies setPayer,
 * which stores mPayer and updates the views.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belsarix.R;
import com.belsarix.dto.Payer;

public abstract class PayerSummaryCardLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView amount;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final Guideline col1;

  @NonNull
  public final Guideline guideline22;

  @NonNull
  public final TextView memberName;

  @Bindable
  protected Payer mPayer;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields the subclass tracks. The
   * view arguments are taken from the array that mapBindings fills from the layout.
   */
  protected PayerSummaryCardLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView amount, CardView cardView, Guideline col1, Guideline guideline22,
      TextView memberName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amount = amount;
    this.cardView = cardView;
    this.col1 = col1;
    this.guideline22 = guideline22;
    this.memberName = memberName;
  }

  public abstract void setPayer(@Nullable Payer payer);

  @Nullable
  public Payer getPayer() {
    return mPayer;
  }

  /**
   * Passes the default component set through DataBindingUtil, which may be null.
   */
  @NonNull
  public static PayerSummaryCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PayerSummaryCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates payer_summary_card_layout and returns the binding made for it. With attachToRoot
    // false, root only supplies the layout parameters.
    return ViewDataBinding.<PayerSummaryCardLayoutBinding>inflateInternal(inflater, R.layout.payer_summary_card_layout, root, attachToRoot, component);
  }

  @NonNull
  public static PayerSummaryCardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PayerSummaryCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with no attach means the inflated view starts without a parent.
    return ViewDataBinding.<PayerSummaryCardLayoutBinding>inflateInternal(inflater, R.layout.payer_summary_card_layout, null, false, component);
  }

  public static PayerSummaryCardLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PayerSummaryCardLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // For a view already inflated from payer_summary_card_layout: returns the binding for it
    // instead of inflating again.
    return (PayerSummaryCardLayoutBinding)bind(component, view, R.layout.payer_summary_card_layout);
  }
}
