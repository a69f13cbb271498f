/*
 * Typed holder for the asset_offer_narrative layout, giving direct references to the narrative
 * text view and the FrameLayout that contains it. Instances come from the static inflate
 * overloads, which build a new tree, or from bind, which wraps an existing view. Both routes go
 * through ViewDataBinding, which builds the concrete subclass and fills the two fields through the
 * protected constructor.
 */
package com.welravel.skystore.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.SkyTextView;

public abstract class AssetOfferNarrativeBinding extends ViewDataBinding {
  @NonNull
  public final SkyTextView assetOfferNarrative;

  @NonNull
  public final FrameLayout assetOfferNarrativeContainer;

  /**
   * Called only by a subclass, which passes the two views it has already located in the inflated
   * tree.
   */
  protected AssetOfferNarrativeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SkyTextView assetOfferNarrative, FrameLayout assetOfferNarrativeContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.assetOfferNarrative = assetOfferNarrative;
    this.assetOfferNarrativeContainer = assetOfferNarrativeContainer;
  }

  /**
   * Supplies DataBindingUtil's default component and delegates to the overload that takes one.
   */
  @NonNull
  public static AssetOfferNarrativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssetOfferNarrativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates under the given parent, attaching only when attachToRoot is true, and returns the
    // binding for the new tree.
    return ViewDataBinding.<AssetOfferNarrativeBinding>inflateInternal(inflater, R.layout.asset_offer_narrative, root, attachToRoot, component);
  }

  @NonNull
  public static AssetOfferNarrativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssetOfferNarrativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AssetOfferNarrativeBinding>inflateInternal(inflater, R.layout.asset_offer_narrative, null, false, component);
  }

  /**
   * Expects a view inflated from asset_offer_narrative, because the result is cast to this binding
   * type.
   */
  public static AssetOfferNarrativeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AssetOfferNarrativeBinding bind(@NonNull View view, @Nullable Object component) {
    return (AssetOfferNarrativeBinding)bind(component, view, R.layout.asset_offer_narrative);
  }
}
