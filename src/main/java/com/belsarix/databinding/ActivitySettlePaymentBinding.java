/*
 * Gives typed, final references to the views of the activity_settle_payment layout and holds the
 * SettleExpenseModel those views show. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.activity_settle_payment. When the caller
 * passes no binding component, the default one is used. The object returned is the layout's
 * concrete subclass, which finds each view and hands it to the protected constructor. A model is
 * attached through the abstract setSettleExpenseModel, and getSettleExpenseModel only reads back
 * the field that setter writes, so it returns null until a model is set.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.drawables.RectangleView;
import com.belsarix.viewmodel.SettleExpenseModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Abstract because the concrete subclass owns the dirty-flag bookkeeping and the code that copies
 * model values into these views; this type only fixes the public field set and the factory
 * methods.
 */
public abstract class ActivitySettlePaymentBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText amount;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView balanceSummary;

  @NonNull
  public final CardView balanceSummaryCard;

  @NonNull
  public final ConstraintLayout cardView;

  @NonNull
  public final TextInputEditText comment;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout currency;

  @NonNull
  public final Spinner currencyList;

  @NonNull
  public final TextView defLabel;

  @NonNull
  public final Guideline guideline24;

  @NonNull
  public final Guideline guideline25;

  @NonNull
  public final TextView memName;

  @NonNull
  public final NestedScrollView nestedView;

  @NonNull
  public final TextView payee;

  @NonNull
  public final TextView payerAmount;

  /**
   * Despite its name this field is a ConstraintLayout container; the actual ProgressBar widget is
   * progressBar1.
   */
  @NonNull
  public final ConstraintLayout progressBar;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final com.belsarix.drawables.RectangleView rectangleView2;

  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppCompatImageView selectGroup;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextInputLayout textInputLayout2;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  /**
   * Distinct from textView5: the two names differ only in letter case and refer to separate views.
   */
  @NonNull
  public final TextView textview5;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View view3;

  @Bindable
  protected SettleExpenseModel mSettleExpenseModel;

  /**
   * _localFieldCount tells the base class how many observable objects this binding can register.
   * Each view argument arrives already located and cast and is stored unchanged, and the final
   * fields are never reassigned afterwards.
   */
  protected ActivitySettlePaymentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextInputEditText amount, AppBarLayout appBar, RecyclerView balanceSummary,
      CardView balanceSummaryCard, ConstraintLayout cardView, TextInputEditText comment,
      ConstraintLayout constraintLayout, ConstraintLayout currency, Spinner currencyList,
      TextView defLabel, Guideline guideline24, Guideline guideline25, TextView memName,
      NestedScrollView nestedView, TextView payee, TextView payerAmount, ConstraintLayout progressBar,
      ProgressBar progressBar1, RectangleView rectangleView2, CoordinatorLayout rootView,
      AppCompatImageView selectGroup, TextInputLayout textInputLayout, TextInputLayout textInputLayout2,
      TextView textView4, TextView textView5, TextView textView6, TextView textview5, Toolbar toolbar,
      View view3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amount = amount;
    this.appBar = appBar;
    this.balanceSummary = balanceSummary;
    this.balanceSummaryCard = balanceSummaryCard;
    this.cardView = cardView;
    this.comment = comment;
    this.constraintLayout = constraintLayout;
    this.currency = currency;
    this.currencyList = currencyList;
    this.defLabel = defLabel;
    this.guideline24 = guideline24;
    this.guideline25 = guideline25;
    this.memName = memName;
    this.nestedView = nestedView;
    this.payee = payee;
    this.payerAmount = payerAmount;
    this.progressBar = progressBar;
    this.progressBar1 = progressBar1;
    this.rectangleView2 = rectangleView2;
    this.rootView = rootView;
    this.selectGroup = selectGroup;
    this.textInputLayout = textInputLayout;
    this.textInputLayout2 = textInputLayout2;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textview5 = textview5;
    this.toolbar = toolbar;
    this.view3 = view3;
  }

  /**
   * Implementations must register the model for change callbacks and schedule a rebind. Null is
   * accepted and leaves no model attached.
   */
  public abstract void setSettleExpenseModel(@Nullable SettleExpenseModel settleExpenseModel);

  @Nullable
  public SettleExpenseModel getSettleExpenseModel() {
    return mSettleExpenseModel;
  }

  @NonNull
  public static ActivitySettlePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so binding adapters installed globally there apply
    // to this layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettlePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The inflated view is added to root only when attachToRoot is true; otherwise root only
    // supplies layout parameters.
    return ViewDataBinding.<ActivitySettlePaymentBinding>inflateInternal(inflater, R.layout.activity_settle_payment, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettlePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettlePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned hierarchy is detached and the caller must
    // place getRoot() itself, for example through setContentView.
    return ViewDataBinding.<ActivitySettlePaymentBinding>inflateInternal(inflater, R.layout.activity_settle_payment, null, false, component);
  }

  public static ActivitySettlePaymentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettlePaymentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from activity_settle_payment, because the base bind
    // picks the binding class by that layout id.
    return (ActivitySettlePaymentBinding)bind(component, view, R.layout.activity_settle_payment);
  }
}
