/*
 * Typed holder for the pdp_sticky_header_view layout, giving direct references to four
 * call-to-action buttons (buy, play, see all offers, send to box), an entitlement container, an
 * offer container, and the offer description and price texts. Instances come either from the
 * static inflate overloads, which build a new tree, or from bind on an existing view. Both paths
 * go through ViewDataBinding, which builds the concrete subclass and fills these fields through
 * the protected constructor.
 */
package com.welravel.skystore.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.core.view.widget.SkyTextView;

public abstract class PdpStickyHeaderViewBinding extends ViewDataBinding {
  @NonNull
  public final SkyButton ctaBuy;

  @NonNull
  public final SkyButton ctaPlay;

  @NonNull
  public final SkyButton ctaSeeAllOffers;

  @NonNull
  public final SkyButton ctaSendToSkybox;

  @NonNull
  public final LinearLayout entitlementContainer;

  @NonNull
  public final LinearLayout offerContainer;

  @NonNull
  public final SkyTextView offerDescriptionTextView;

  @NonNull
  public final SkyTextView offerPriceTextView;

  /**
   * Called only by a subclass, which passes the eight views it has already located; the local
   * field count goes straight to ViewDataBinding.
   */
  protected PdpStickyHeaderViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SkyButton ctaBuy, SkyButton ctaPlay, SkyButton ctaSeeAllOffers, SkyButton ctaSendToSkybox,
      LinearLayout entitlementContainer, LinearLayout offerContainer,
      SkyTextView offerDescriptionTextView, SkyTextView offerPriceTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ctaBuy = ctaBuy;
    this.ctaPlay = ctaPlay;
    this.ctaSeeAllOffers = ctaSeeAllOffers;
    this.ctaSendToSkybox = ctaSendToSkybox;
    this.entitlementContainer = entitlementContainer;
    this.offerContainer = offerContainer;
    this.offerDescriptionTextView = offerDescriptionTextView;
    this.offerPriceTextView = offerPriceTextView;
  }

  /**
   * Supplies DataBindingUtil's default component and delegates to the overload that takes one
   * explicitly.
   */
  @NonNull
  public static PdpStickyHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PdpStickyHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under the given parent, attaching only when attachToRoot is true, and
    // returns the binding for the new tree.
    return ViewDataBinding.<PdpStickyHeaderViewBinding>inflateInternal(inflater, R.layout.pdp_sticky_header_view, root, attachToRoot, component);
  }

  @NonNull
  public static PdpStickyHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PdpStickyHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attaching, the returned root is detached, so the caller must add
    // it to a view hierarchy.
    return ViewDataBinding.<PdpStickyHeaderViewBinding>inflateInternal(inflater, R.layout.pdp_sticky_header_view, null, false, component);
  }

  /**
   * Wraps a view already inflated from pdp_sticky_header_view, using the default component.
   */
  public static PdpStickyHeaderViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PdpStickyHeaderViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the binding built for this layout, so the view passed in must come from
    // pdp_sticky_header_view.
    return (PdpStickyHeaderViewBinding)bind(component, view, R.layout.pdp_sticky_header_view);
  }
}
