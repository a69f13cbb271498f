/*
 * Typed holder for the views of the terms-and-conditions layout. Each public final field points at
 * one view, and the included error layout is held as its own nested binding rather than as a plain
 * view. Callers get an instance either by inflating the layout through the static inflate
 * overloads or by wrapping an already inflated view with bind. Both paths go through
 * ViewDataBinding, which builds the concrete subclass and fills these fields through the protected
 * constructor.
 */
package com.welravel.skystore.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.core.view.widget.SkyProgressSpinner;
import com.welravel.skystore.core.view.widget.SkyTextView;

public abstract class ActivityTermsAndConditionsBinding extends ViewDataBinding {
  /**
   * A nested binding for the included error layout, so its own views are reached through it and
   * not directly from this class.
   */
  @NonNull
  public final ViewContentErrorBinding contentError;

  @NonNull
  public final SkyTextView tncBody;

  @NonNull
  public final SkyButton tncBtnAgree;

  @NonNull
  public final SkyButton tncBtnCancel;

  @NonNull
  public final LinearLayout tncButtons;

  @NonNull
  public final RelativeLayout tncContent;

  @NonNull
  public final LinearLayout tncHeader;

  @NonNull
  public final ScrollView tncLayout;

  @NonNull
  public final SkyProgressSpinner tncSpinner;

  @NonNull
  public final SkyTextView tncTitle;

  /**
   * Only the subclass calls this, passing views it has already located; the local field count goes
   * straight to ViewDataBinding for its observer slots.
   */
  protected ActivityTermsAndConditionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ViewContentErrorBinding contentError, SkyTextView tncBody,
      SkyButton tncBtnAgree, SkyButton tncBtnCancel, LinearLayout tncButtons,
      RelativeLayout tncContent, LinearLayout tncHeader, ScrollView tncLayout,
      SkyProgressSpinner tncSpinner, SkyTextView tncTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentError = contentError;
    this.tncBody = tncBody;
    this.tncBtnAgree = tncBtnAgree;
    this.tncBtnCancel = tncBtnCancel;
    this.tncButtons = tncButtons;
    this.tncContent = tncContent;
    this.tncHeader = tncHeader;
    this.tncLayout = tncLayout;
    this.tncSpinner = tncSpinner;
    this.tncTitle = tncTitle;
  }

  /**
   * Uses DataBindingUtil's default component, so callers that have no custom component can use
   * this overload.
   */
  @NonNull
  public static ActivityTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_terms_and_conditions under the given parent, attaching it only when
    // attachToRoot is true, and returns the binding built for the new tree.
    return ViewDataBinding.<ActivityTermsAndConditionsBinding>inflateInternal(inflater, R.layout.activity_terms_and_conditions, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTermsAndConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<ActivityTermsAndConditionsBinding>inflateInternal(inflater, R.layout.activity_terms_and_conditions, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout; the cast in the overload below expects that
   * layout, so the view must come from it.
   */
  public static ActivityTermsAndConditionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTermsAndConditionsBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityTermsAndConditionsBinding)bind(component, view, R.layout.activity_terms_and_conditions);
  }
}
