/*
 * Abstract binding for the settle-expense layout. It keeps final references to the layout's views,
 * holds the SettleExpenseCardModel shown as mPayment, and provides static factories that inflate
 * R.layout.activity_settle_expense or attach to an existing view. Overloads without a component
 * use DataBindingUtil's default component and delegate to the deprecated overloads, which pass the
 * layout id to ViewDataBinding.inflateInternal or bind. A subclass implements setPayment, storing
 * the model and refreshing the views.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belsarix.R;
import com.belsarix.viewmodel.SettleExpenseCardModel;

public abstract class ActivitySettleExpenseBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardView;

  @NonNull
  public final CardView cardViewTitle;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final TextView memName;

  @NonNull
  public final ConstraintLayout memberLayout;

  @NonNull
  public final AppCompatImageView name2Icon;

  @NonNull
  public final AppCompatImageView nameIcon;

  @NonNull
  public final TextView payee;

  @NonNull
  public final AppCompatImageView selectGroup;

  @NonNull
  public final EditText titleName;

  /**
   * Payment shown by the views; it stays null until setPayment runs, and getPayment returns it.
   */
  @Bindable
  protected SettleExpenseCardModel mPayment;

  /**
   * Takes views the subclass has already resolved; _localFieldCount is the number of observables
   * the subclass can watch, and the subclass passes 1.
   */
  protected ActivitySettleExpenseBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView cardView, CardView cardViewTitle, Guideline guideline1,
      Guideline guideline2, Guideline guideline3, TextView memName, ConstraintLayout memberLayout,
      AppCompatImageView name2Icon, AppCompatImageView nameIcon, TextView payee,
      AppCompatImageView selectGroup, EditText titleName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.cardViewTitle = cardViewTitle;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.memName = memName;
    this.memberLayout = memberLayout;
    this.name2Icon = name2Icon;
    this.nameIcon = nameIcon;
    this.payee = payee;
    this.selectGroup = selectGroup;
    this.titleName = titleName;
  }

  /**
   * Implementations must store the payment in mPayment and schedule a refresh; null empties the
   * bound text views.
   */
  public abstract void setPayment(@Nullable SettleExpenseCardModel payment);

  @Nullable
  public SettleExpenseCardModel getPayment() {
    return mPayment;
  }

  @NonNull
  public static ActivitySettleExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettleExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A given root supplies layout parameters, and attachToRoot decides whether the view is added
    // to it, as with LayoutInflater.
    return ViewDataBinding.<ActivitySettleExpenseBinding>inflateInternal(inflater, R.layout.activity_settle_expense, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySettleExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySettleExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root view itself.
    return ViewDataBinding.<ActivitySettleExpenseBinding>inflateInternal(inflater, R.layout.activity_settle_expense, null, false, component);
  }

  public static ActivitySettleExpenseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettleExpenseBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view inflated from activity_settle_expense; the cast assumes the
    // view came from that layout.
    return (ActivitySettleExpenseBinding)bind(component, view, R.layout.activity_settle_expense);
  }
}
