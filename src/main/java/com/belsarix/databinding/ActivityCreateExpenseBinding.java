/*
 * Abstract binding for the create-expense screen. It holds final references to the layout's views,
 * keeps the ExpensePageModel they display, and offers static factories that either inflate
 * R.layout.activity_create_expense or attach to a view that is already inflated. The overloads
 * without a component pass DataBindingUtil's default component to the deprecated overloads, which
 * hand the layout id to ViewDataBinding.inflateInternal or bind. A subclass implements
 * setExpensePageModel, stores the model in mExpensePageModel and refreshes the views from it.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.viewmodel.ExpensePageModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivityCreateExpenseBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CardView cardView2;

  @NonNull
  public final CoordinatorLayout createExpenseLayout;

  @NonNull
  public final TextInputLayout creationDate;

  @NonNull
  public final TextInputEditText creationDateField;

  @NonNull
  public final CardView membersList;

  @NonNull
  public final RecyclerView membersListView;

  @NonNull
  public final NestedScrollView nestedView;

  @NonNull
  public final RecyclerView payersList;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Model that getExpensePageModel returns and that the subclass reads when it refreshes views; it
   * stays null until setExpensePageModel runs.
   */
  @Bindable
  protected ExpensePageModel mExpensePageModel;

  /**
   * Receives views that the subclass has already looked up; _localFieldCount is how many
   * observable objects the subclass can watch at once, and the subclass passes 2.
   */
  protected ActivityCreateExpenseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, CardView cardView2, CoordinatorLayout createExpenseLayout,
      TextInputLayout creationDate, TextInputEditText creationDateField, CardView membersList,
      RecyclerView membersListView, NestedScrollView nestedView, RecyclerView payersList,
      TextView textView7, TextView textView8, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.cardView2 = cardView2;
    this.createExpenseLayout = createExpenseLayout;
    this.creationDate = creationDate;
    this.creationDateField = creationDateField;
    this.membersList = membersList;
    this.membersListView = membersListView;
    this.nestedView = nestedView;
    this.payersList = payersList;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.toolbar = toolbar;
  }

  /**
   * Implementations must assign mExpensePageModel and schedule a refresh; null is accepted and
   * clears the bound values.
   */
  public abstract void setExpensePageModel(@Nullable ExpensePageModel expensePageModel);

  @Nullable
  public ExpensePageModel getExpensePageModel() {
    return mExpensePageModel;
  }

  @NonNull
  public static ActivityCreateExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCreateExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null root and attachToRoot false, the root only supplies layout parameters, the
    // same as with LayoutInflater.
    return ViewDataBinding.<ActivityCreateExpenseBinding>inflateInternal(inflater, R.layout.activity_create_expense, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCreateExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCreateExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root view itself, for
    // example through setContentView.
    return ViewDataBinding.<ActivityCreateExpenseBinding>inflateInternal(inflater, R.layout.activity_create_expense, null, false, component);
  }

  public static ActivityCreateExpenseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCreateExpenseBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding tied to activity_create_expense for this view; the cast assumes the view
    // was inflated from that layout.
    return (ActivityCreateExpenseBinding)bind(component, view, R.layout.activity_create_expense);
  }
}
