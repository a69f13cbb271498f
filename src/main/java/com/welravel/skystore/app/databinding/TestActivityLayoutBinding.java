/*
 * Data-binding base class for the test_activity_layout layout, exposing its action bar, drawer,
 * hero banner, pack shot and menu placeholder as final fields. The static helpers either inflate
 * that layout or bind a view already inflated from it, all through ViewDataBinding. The overloads
 * without a component pass DataBindingUtil's default component, and the concrete subclass fills
 * the fields from the views it maps.
 */
package com.welravel.skystore.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welravel.skystore.app.R;
import com.welravel.skystore.presentation.view.widget.HeroBanner;
import com.welravel.skystore.presentation.view.widget.PackShot;

public abstract class TestActivityLayoutBinding extends ViewDataBinding {
  @NonNull
  public final View actionBar;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final HeroBanner heroBanner;

  @NonNull
  public final PackShot imgPack;

  @NonNull
  public final FrameLayout menuPlaceholder;

  /**
   * The subclass passes in the views it has already found, so each field is set once here and
   * never changes; _localFieldCount is the number of observed fields, which the subclass gives as
   * zero.
   */
  protected TestActivityLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View actionBar, DrawerLayout drawerLayout, HeroBanner heroBanner, PackShot imgPack,
      FrameLayout menuPlaceholder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBar = actionBar;
    this.drawerLayout = drawerLayout;
    this.heroBanner = heroBanner;
    this.imgPack = imgPack;
    this.menuPlaceholder = menuPlaceholder;
  }

  @NonNull
  public static TestActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TestActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TestActivityLayoutBinding>inflateInternal(inflater, R.layout.test_activity_layout, root, attachToRoot, component);
  }

  @NonNull
  public static TestActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TestActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // view tree itself.
    return ViewDataBinding.<TestActivityLayoutBinding>inflateInternal(inflater, R.layout.test_activity_layout, null, false, component);
  }

  public static TestActivityLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TestActivityLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from test_activity_layout, since bind
    // resolves the binding class by that layout id.
    return (TestActivityLayoutBinding)bind(component, view, R.layout.test_activity_layout);
  }
}
