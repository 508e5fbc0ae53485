/*
 * Abstract binding for the balance card layout. It holds the card's views and one bindable
 * Balance, whose setter the subclass supplies. Static factories inflate or bind
 * R.layout.balance_card_layout, and the overloads without a component use DataBindingUtil's
 * default.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.belsarix.R;

public abstract class BalanceCardLayoutBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final android.widget.ImageView arrow;

  @NonNull
  public final androidx.cardview.widget.CardView cardView;

  @NonNull
  public final androidx.constraintlayout.widget.Guideline col1;

  @NonNull
  public final androidx.constraintlayout.widget.Guideline col2;

  /**
   * The subclass fills this from the balance's member name.
   */
  @NonNull
  public final android.widget.TextView memberName;

  /**
   * The subclass fills this from the balance's payer name.
   */
  @NonNull
  public final android.widget.TextView payerName;

  /**
   * The subclass passes the balance's member colour to this view.
   */
  @NonNull
  public final com.belsarix.drawables.RectangleView rectangleView;

  /**
   * Protected so the subclass setter can assign it. getBalance returns the last value set,
   * including null.
   */
  @Bindable
  protected com.belsarix.dto.Balance mBalance;

  /**
   * _localFieldCount is the number of observed objects; the subclass passes 0.
   */
  protected BalanceCardLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView arrow, androidx.cardview.widget.CardView cardView,
      androidx.constraintlayout.widget.Guideline col1,
      androidx.constraintlayout.widget.Guideline col2, android.widget.TextView memberName,
      android.widget.TextView payerName, com.belsarix.drawables.RectangleView rectangleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrow = arrow;
    this.cardView = cardView;
    this.col1 = col1;
    this.col2 = col2;
    this.memberName = memberName;
    this.payerName = payerName;
    this.rectangleView = rectangleView;
  }

  /**
   * Implementations store the Balance and schedule a rebind.
   */
  public abstract void setBalance(@Nullable com.belsarix.dto.Balance balance);

  @Nullable
  public com.belsarix.dto.Balance getBalance() {
    return mBalance;
  }

  @NonNull
  public static BalanceCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BalanceCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the card layout and returns its binding. attachToRoot follows
    // LayoutInflater.
    return androidx.databinding.ViewDataBinding.<BalanceCardLayoutBinding>inflateInternal(inflater, R.layout.balance_card_layout, root, attachToRoot, component);
  }

  @NonNull
  public static BalanceCardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BalanceCardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller must add the returned root to a container.
    return androidx.databinding.ViewDataBinding.<BalanceCardLayoutBinding>inflateInternal(inflater, R.layout.balance_card_layout, null, false, component);
  }

  @NonNull
  public static BalanceCardLayoutBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BalanceCardLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from balance_card_layout.
    return (BalanceCardLayoutBinding)bind(component, view, R.layout.balance_card_layout);
  }
}
