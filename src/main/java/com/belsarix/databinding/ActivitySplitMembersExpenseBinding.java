/*
 * Gives typed, final references to the views of the activity_split_members_expense layout and
 * holds three values that layout binds: a members list, a payers list and a
 * SplitMembersExpenseAdapter row-selection listener. Each inflate and bind overload routes to
 * ViewDataBinding with R.layout.activity_split_members_expense, using the default component when
 * none is given. The setters are abstract and left to the layout's concrete subclass. Each getter
 * only returns its field, so it is null until the matching setter runs.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.adapters.SplitMembersExpenseAdapter;
import com.belsarix.drawables.CalculatorView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

/**
 * Abstract so the layout's concrete subclass decides how the three variables reach the views; this
 * type fixes only the field set and the factory methods.
 */
public abstract class ActivitySplitMembersExpenseBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Button calcOpenButton;

  @NonNull
  public final com.belsarix.drawables.CalculatorView calculatorView;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final RecyclerView membersList;

  @NonNull
  public final ConstraintLayout membersListLayout;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Raw ArrayList: the element type is not checked when the list is set, so a wrong element type
   * surfaces only where the elements are read.
   */
  @Bindable
  protected ArrayList mMembers;

  /**
   * Kept separate from mMembers, with the same raw, unchecked element type.
   */
  @Bindable
  protected ArrayList mPayersList;

  @Bindable
  protected SplitMembersExpenseAdapter.RowSelectionListener mOnRowSelectListener;

  /**
   * Stores each already-located view once. _localFieldCount sizes the base class's table of
   * observed objects.
   */
  protected ActivitySplitMembersExpenseBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appBar, Button calcOpenButton,
      CalculatorView calculatorView, ConstraintLayout footer, RecyclerView membersList,
      ConstraintLayout membersListLayout, Button nextButton, ConstraintLayout parentLayout,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.calcOpenButton = calcOpenButton;
    this.calculatorView = calculatorView;
    this.footer = footer;
    this.membersList = membersList;
    this.membersListLayout = membersListLayout;
    this.nextButton = nextButton;
    this.parentLayout = parentLayout;
    this.toolbar = toolbar;
  }

  public abstract void setMembers(@Nullable ArrayList members);

  @Nullable
  public ArrayList getMembers() {
    return mMembers;
  }

  public abstract void setPayersList(@Nullable ArrayList payersList);

  @Nullable
  public ArrayList getPayersList() {
    return mPayersList;
  }

  /**
   * Implementations must write mOnRowSelectListener, because getOnRowSelectListener reads only
   * that field. Null is accepted.
   */
  public abstract void setOnRowSelectListener(@Nullable SplitMembersExpenseAdapter.RowSelectionListener onRowSelectListener);

  @Nullable
  public SplitMembersExpenseAdapter.RowSelectionListener getOnRowSelectListener() {
    return mOnRowSelectListener;
  }

  @NonNull
  public static ActivitySplitMembersExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySplitMembersExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySplitMembersExpenseBinding>inflateInternal(inflater, R.layout.activity_split_members_expense, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySplitMembersExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySplitMembersExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the inflated hierarchy detached, so the caller must place
    // getRoot() itself.
    return ViewDataBinding.<ActivitySplitMembersExpenseBinding>inflateInternal(inflater, R.layout.activity_split_members_expense, null, false, component);
  }

  public static ActivitySplitMembersExpenseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySplitMembersExpenseBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is valid only for a view inflated from activity_split_members_expense, because the
    // base bind picks the binding class by that layout id.
    return (ActivitySplitMembersExpenseBinding)bind(component, view, R.layout.activity_split_members_expense);
  }
}
