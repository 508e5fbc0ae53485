/*
 * Declares the bindable view holder for one row of the edit group list. It exposes a card with the
 * group name text, a select image and four guidelines, plus one bindable GroupCardModel. Static
 * inflate and bind methods create an instance for the edit_group_list resource, and setGroup is
 * abstract, left to a subclass.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belsarix.R;
import com.belsarix.viewmodel.GroupCardModel;

public abstract class EditGroupListBinding extends ViewDataBinding {
  /**
   * Every view field is final and assigned once in the constructor.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView grpName;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline27;

  @NonNull
  public final Guideline guideline28;

  @NonNull
  public final AppCompatImageView selectGroup;

  /**
   * Set only through the abstract setGroup; getGroup returns the last value stored, which may be
   * null.
   */
  @Bindable
  protected GroupCardModel mGroup;

  /**
   * _localFieldCount is the number of observable objects the binding can watch, passed straight to
   * ViewDataBinding.
   */
  protected EditGroupListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView, TextView grpName, Guideline guideline1, Guideline guideline2,
      Guideline guideline27, Guideline guideline28, AppCompatImageView selectGroup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.grpName = grpName;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline27 = guideline27;
    this.guideline28 = guideline28;
    this.selectGroup = selectGroup;
  }

  public abstract void setGroup(@Nullable GroupCardModel group);

  @Nullable
  public GroupCardModel getGroup() {
    return mGroup;
  }

  /**
   * Inflates edit_group_list with the default binding component; attachToRoot true adds the row to
   * root.
   */
  @NonNull
  public static EditGroupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditGroupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EditGroupListBinding>inflateInternal(inflater, R.layout.edit_group_list, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent and without attaching.
   */
  @NonNull
  public static EditGroupListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditGroupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<EditGroupListBinding>inflateInternal(inflater, R.layout.edit_group_list, null, false, component);
  }

  /**
   * Wraps a view already inflated from edit_group_list; the cast in the two-argument form assumes
   * that layout.
   */
  public static EditGroupListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EditGroupListBinding bind(@NonNull View view, @Nullable Object component) {
    return (EditGroupListBinding)bind(component, view, R.layout.edit_group_list);
  }
}
