/*
 * Declares the bindable view holder for a member card shown while building a group. It exposes
 * name and email texts, a name-only text, an initial circle, delete and restore buttons, three
 * guidelines, and the containing card and linear layout. It holds one bindable ContactCardModel.
 * Static inflate and bind methods create an instance for the create_group_add_member_layout
 * resource, and setContact is abstract, left to a subclass.
 */
package com.belsarix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belsarix.R;
import com.belsarix.drawables.CircularTextView;
import com.belsarix.viewmodel.ContactCardModel;

public abstract class CreateGroupAddMemberLayoutBinding extends ViewDataBinding {
  /**
   * Every view field is final and set once by the constructor.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageButton deleteMember;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final TextView memEmail;

  @NonNull
  public final TextView memName;

  /**
   * A second view for the name alone, separate from memName and memEmail.
   */
  @NonNull
  public final TextView memNameNoEmail;

  @NonNull
  public final LinearLayout memberLayout;

  @NonNull
  public final CircularTextView nameIcon;

  @NonNull
  public final ImageButton restoreMember;

  /**
   * Set only through the abstract setContact; getContact returns the last value stored, which may
   * be null.
   */
  @Bindable
  protected ContactCardModel mContact;

  /**
   * _localFieldCount is the number of observable objects the binding can watch, passed straight to
   * ViewDataBinding.
   */
  protected CreateGroupAddMemberLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView cardView, ImageButton deleteMember, Guideline guideline1,
      Guideline guideline2, Guideline guideline3, TextView memEmail, TextView memName,
      TextView memNameNoEmail, LinearLayout memberLayout, CircularTextView nameIcon,
      ImageButton restoreMember) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.deleteMember = deleteMember;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.memEmail = memEmail;
    this.memName = memName;
    this.memNameNoEmail = memNameNoEmail;
    this.memberLayout = memberLayout;
    this.nameIcon = nameIcon;
    this.restoreMember = restoreMember;
  }

  public abstract void setContact(@Nullable ContactCardModel contact);

  @Nullable
  public ContactCardModel getContact() {
    return mContact;
  }

  /**
   * Delegates to the four-argument form with the default binding component; attachToRoot true adds
   * the card to root.
   */
  @NonNull
  public static CreateGroupAddMemberLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateGroupAddMemberLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CreateGroupAddMemberLayoutBinding>inflateInternal(inflater, R.layout.create_group_add_member_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching.
   */
  @NonNull
  public static CreateGroupAddMemberLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateGroupAddMemberLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CreateGroupAddMemberLayoutBinding>inflateInternal(inflater, R.layout.create_group_add_member_layout, null, false, component);
  }

  /**
   * Wraps an existing view inflated from create_group_add_member_layout; the cast in the
   * two-argument form assumes that layout.
   */
  public static CreateGroupAddMemberLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CreateGroupAddMemberLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CreateGroupAddMemberLayoutBinding)bind(component, view, R.layout.create_group_add_member_layout);
  }
}
