/*
 * Declares the binding for one row of the split-expense member list. It holds twelve views from
 * the layout by id: texts for name and amount, a CircularTextView, a check box, four RectangleView
 * borders, a card and three guidelines. It also holds the MembersModel variable. Instances come
 * from inflating split_expense_members_list_layout or binding an existing view of that layout, and
 * a subclass implements setMember.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belsarix.R;
import com.belsarix.drawables.CircularTextView;
import com.belsarix.drawables.RectangleView;
import com.belsarix.dto.MembersModel;

public abstract class SplitExpenseMembersListLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView amount;

  /**
   * One of four RectangleView fields, alongside leftBorder, rightBorder and topBorder, taken from
   * the layout by id.
   */
  @NonNull
  public final RectangleView bottomBorder;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CircularTextView circularTextView;

  @NonNull
  public final Guideline guideline37;

  @NonNull
  public final Guideline guideline38;

  @NonNull
  public final Guideline guideline39;

  @NonNull
  public final RectangleView leftBorder;

  @NonNull
  public final TextView name;

  @NonNull
  public final RectangleView rightBorder;

  /**
   * The row's AppCompatCheckBox, exposed so callers can reach it directly.
   */
  @NonNull
  public final AppCompatCheckBox selected;

  @NonNull
  public final RectangleView topBorder;

  @Bindable
  protected MembersModel mMember;

  /**
   * The twelve view arguments are stored unchanged. _localFieldCount tells ViewDataBinding how
   * many observable fields the subclass tracks.
   */
  protected SplitExpenseMembersListLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView amount, RectangleView bottomBorder, CardView cardView,
      CircularTextView circularTextView, Guideline guideline37, Guideline guideline38,
      Guideline guideline39, RectangleView leftBorder, TextView name, RectangleView rightBorder,
      AppCompatCheckBox selected, RectangleView topBorder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amount = amount;
    this.bottomBorder = bottomBorder;
    this.cardView = cardView;
    this.circularTextView = circularTextView;
    this.guideline37 = guideline37;
    this.guideline38 = guideline38;
    this.guideline39 = guideline39;
    this.leftBorder = leftBorder;
    this.name = name;
    this.rightBorder = rightBorder;
    this.selected = selected;
    this.topBorder = topBorder;
  }

  /**
   * Implementations store the member and schedule a rebind of the row.
   */
  public abstract void setMember(@Nullable MembersModel member);

  @Nullable
  public MembersModel getMember() {
    return mMember;
  }

  @NonNull
  public static SplitExpenseMembersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SplitExpenseMembersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters.
    return ViewDataBinding.<SplitExpenseMembersListLayoutBinding>inflateInternal(inflater, R.layout.split_expense_members_list_layout, root, attachToRoot, component);
  }

  @NonNull
  public static SplitExpenseMembersListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SplitExpenseMembersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching.
    return ViewDataBinding.<SplitExpenseMembersListLayoutBinding>inflateInternal(inflater, R.layout.split_expense_members_list_layout, null, false, component);
  }

  public static SplitExpenseMembersListLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SplitExpenseMembersListLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // For a view already inflated from split_expense_members_list_layout: returns the binding for
    // it.
    return (SplitExpenseMembersListLayoutBinding)bind(component, view, R.layout.split_expense_members_list_layout);
  }
}
