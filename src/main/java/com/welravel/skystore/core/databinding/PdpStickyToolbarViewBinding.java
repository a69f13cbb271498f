/*
 * Declares typed handles to the ten views of the sticky toolbar layout, and the static entry
 * points that create a binding for it. The inflate overloads either inflate
 * R.layout.pdp_sticky_toolbar_view through inflateInternal or, in the shorter forms, fill in
 * DataBindingUtil's default component and forward to a longer form. The bind overloads wrap a view
 * tree that is already inflated. A concrete subclass sets the final fields once in its
 * constructor, and they then stay fixed for the life of the binding.
 */
package com.welravel.skystore.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.core.view.widget.SkyEllipsizedTextView;
import com.welravel.skystore.core.view.widget.SkyTextView;

public abstract class PdpStickyToolbarViewBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout buttonsContainer;
    @NonNull
    public final SkyButton ctaBuy;
    @NonNull
    public final SkyButton ctaPlay;
    @NonNull
    public final SkyTextView ctaSeeAllOffers;
    @NonNull
    public final SkyButton ctaSendToSkybox;
    @NonNull
    public final ImageView imgActionBack;
    @NonNull
    public final SkyTextView offerDescriptionTextView;
    @NonNull
    public final SkyTextView offerPreviousPriceTextView;
    @NonNull
    public final SkyTextView offerPriceTextView;
    @NonNull
    public final com.welravel.skystore.core.view.widget.SkyEllipsizedTextView toolbarTitle;
    /**
     * The view arguments arrive in alphabetical order of field name, and a subclass must pass them
     * in that order. Swapping two arguments of the same type would still compile but would bind
     * the wrong view.
     */
    protected PdpStickyToolbarViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout buttonsContainer
        , SkyButton ctaBuy
        , SkyButton ctaPlay
        , SkyTextView ctaSeeAllOffers
        , SkyButton ctaSendToSkybox
        , ImageView imgActionBack
        , SkyTextView offerDescriptionTextView
        , SkyTextView offerPreviousPriceTextView
        , SkyTextView offerPriceTextView
        , SkyEllipsizedTextView toolbarTitle
        ) {
        // The local field count tells the base how many observable fields the binding tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonsContainer = buttonsContainer;
        this.ctaBuy = ctaBuy;
        this.ctaPlay = ctaPlay;
        this.ctaSeeAllOffers = ctaSeeAllOffers;
        this.ctaSendToSkybox = ctaSendToSkybox;
        this.imgActionBack = imgActionBack;
        this.offerDescriptionTextView = offerDescriptionTextView;
        this.offerPreviousPriceTextView = offerPreviousPriceTextView;
        this.offerPriceTextView = offerPriceTextView;
        this.toolbarTitle = toolbarTitle;
    }
    @NonNull
    public static PdpStickyToolbarViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component, which is null when none has been set, and defers to the
        // four-argument form.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PdpStickyToolbarViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, the parent only supplies layout parameters and the returned
        // root is not added to it.
        return ViewDataBinding.<PdpStickyToolbarViewBinding>inflateInternal(inflater, R.layout.pdp_sticky_toolbar_view, root, attachToRoot, component);
    }
    @NonNull
    public static PdpStickyToolbarViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Forwards to the two-argument form, which inflates with no parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PdpStickyToolbarViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root's own layout parameters from the layout file are not applied
        // until it is added to a container.
        return ViewDataBinding.<PdpStickyToolbarViewBinding>inflateInternal(inflater, R.layout.pdp_sticky_toolbar_view, null, false, component);
    }
    @NonNull
    public static PdpStickyToolbarViewBinding bind(@NonNull View view) {
        // Wraps a view that is already inflated, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PdpStickyToolbarViewBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the view having been inflated from this same layout id.
        return (PdpStickyToolbarViewBinding)bind(component, view, R.layout.pdp_sticky_toolbar_view);
    }
}
