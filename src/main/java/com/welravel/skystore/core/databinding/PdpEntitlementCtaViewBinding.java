/*
 * Typed holder for the views of the pdp_entitlement_cta_view layout: two play and set-top-box
 * call-to-action buttons with their containers, three message text views, a flexbox container, a
 * padding frame and a progress bar. Instances come from the static inflate overloads or from bind
 * on an existing view, both through ViewDataBinding. Two subclasses fill these fields from the
 * same slot order, so code that uses the fields works with either.
 */
package com.welravel.skystore.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.google.android.flexbox.FlexboxLayout;

public abstract class PdpEntitlementCtaViewBinding extends ViewDataBinding {
  @NonNull
  public final SkyButton ctaPlay;

  @NonNull
  public final LinearLayout ctaPlayContainer;

  @NonNull
  public final SkyButton ctaStb;

  @NonNull
  public final LinearLayout ctaStbContainer;

  @NonNull
  public final SkyTextView entitlementOfferType;

  @NonNull
  public final SkyTextView expiryMessage;

  @NonNull
  public final FlexboxLayout pdpFlexContainer;

  @NonNull
  public final FrameLayout pdpPaddingContainer;

  @NonNull
  public final SkyTextView preOrderMessage;

  @NonNull
  public final ProgressBar prgMovie;

  /**
   * Called only from a subclass, which passes views it has already located; the local field count
   * goes straight to ViewDataBinding.
   */
  protected PdpEntitlementCtaViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SkyButton ctaPlay, LinearLayout ctaPlayContainer, SkyButton ctaStb,
      LinearLayout ctaStbContainer, SkyTextView entitlementOfferType, SkyTextView expiryMessage,
      FlexboxLayout pdpFlexContainer, FrameLayout pdpPaddingContainer, SkyTextView preOrderMessage,
      ProgressBar prgMovie) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ctaPlay = ctaPlay;
    this.ctaPlayContainer = ctaPlayContainer;
    this.ctaStb = ctaStb;
    this.ctaStbContainer = ctaStbContainer;
    this.entitlementOfferType = entitlementOfferType;
    this.expiryMessage = expiryMessage;
    this.pdpFlexContainer = pdpFlexContainer;
    this.pdpPaddingContainer = pdpPaddingContainer;
    this.preOrderMessage = preOrderMessage;
    this.prgMovie = prgMovie;
  }

  /**
   * Passes DataBindingUtil's default component, so callers without a custom component can use this
   * overload.
   */
  @NonNull
  public static PdpEntitlementCtaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PdpEntitlementCtaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under the given parent, attaching only when attachToRoot is true, and
    // returns the binding for the new tree.
    return ViewDataBinding.<PdpEntitlementCtaViewBinding>inflateInternal(inflater, R.layout.pdp_entitlement_cta_view, root, attachToRoot, component);
  }

  @NonNull
  public static PdpEntitlementCtaViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PdpEntitlementCtaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false attach flag leave the returned root detached, so the caller has to
    // add it to a hierarchy.
    return ViewDataBinding.<PdpEntitlementCtaViewBinding>inflateInternal(inflater, R.layout.pdp_entitlement_cta_view, null, false, component);
  }

  /**
   * Wraps an already inflated view from this layout; the cast below expects exactly that layout.
   */
  public static PdpEntitlementCtaViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PdpEntitlementCtaViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (PdpEntitlementCtaViewBinding)bind(component, view, R.layout.pdp_entitlement_cta_view);
  }
}
