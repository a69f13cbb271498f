/*
 * Declares the typed handle for the view_offer_group layout. The layout holds offer details, a
 * radio group, a submit button and price texts, and the handle adds two bindable variables, an
 * offer and its labels, whose setters the subclass implements. The static inflate overloads create
 * the view tree from the layout, and bind wraps an existing tree. Overloads without a component
 * argument pass DataBindingUtil's default component, while those taking a component are
 * deprecated. After the variables are set, the subclass writes their values into the views kept in
 * the public fields.
 */
package com.welravel.skystore.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.core.view.widget.SkyMediumTextView;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.welravel.skystore.models.catalog.OfferModel;

public abstract class ViewOfferGroupBinding extends ViewDataBinding {
    @NonNull
    public final SkyTextView aboutPreOrder;
    @NonNull
    public final SkyMediumTextView assetOfferNarrative;
    @NonNull
    public final SkyTextView offerDescription;
    @NonNull
    public final View offerDivider;
    @NonNull
    public final RadioGroup offerGroup;
    @NonNull
    public final RelativeLayout offerGroupCtaContainer;
    @NonNull
    public final SkyButton offerSubmit;
    @NonNull
    public final SkyTextView offerType;
    @NonNull
    public final RelativeLayout priceContainer;
    @NonNull
    public final SkyTextView selectedPreviousPrice;
    @NonNull
    public final SkyTextView selectedPrice;
    /**
     * Offer whose price, previous price and availability the subclass renders. May be null.
     */
    @Bindable
    protected OfferModel mOffer;
    /**
     * Labels supplying the title, description and call-to-action texts. May be null.
     */
    @Bindable
    protected OfferUtils.OfferLabels mOfferLabel;

    /**
     * Receives views already located in the inflated tree and stores them as given.
     * _localFieldCount is passed to the base class unchanged.
     */
    protected ViewOfferGroupBinding(Object _bindingComponent, View _root, int _localFieldCount
            , SkyTextView aboutPreOrder, SkyMediumTextView assetOfferNarrative
            , SkyTextView offerDescription, View offerDivider, RadioGroup offerGroup
            , RelativeLayout offerGroupCtaContainer, SkyButton offerSubmit
            , SkyTextView offerType, RelativeLayout priceContainer, SkyTextView selectedPreviousPrice
            , SkyTextView selectedPrice) {
        super(_bindingComponent, _root, _localFieldCount);
        this.aboutPreOrder = aboutPreOrder;
        this.assetOfferNarrative = assetOfferNarrative;
        this.offerDescription = offerDescription;
        this.offerDivider = offerDivider;
        this.offerGroup = offerGroup;
        this.offerGroupCtaContainer = offerGroupCtaContainer;
        this.offerSubmit = offerSubmit;
        this.offerType = offerType;
        this.priceContainer = priceContainer;
        this.selectedPreviousPrice = selectedPreviousPrice;
        this.selectedPrice = selectedPrice;
    }

    @Nullable
    public OfferModel getOffer() {
        return mOffer;
    }

    /**
     * The implementation stores the offer, flags it and requests a rebind, so views change on the
     * next binding pass.
     */
    public abstract void setOffer(@Nullable OfferModel offer);

    @Nullable
    public OfferUtils.OfferLabels getOfferLabel() {
        return mOfferLabel;
    }

    public abstract void setOfferLabel(@Nullable OfferUtils.OfferLabels offerLabel);

    /**
     * Inflates a new group view. root provides layout parameters and, when attachToRoot is true,
     * becomes the parent of the result.
     */
    @NonNull
    public static ViewOfferGroupBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewOfferGroupBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot
            , @Nullable Object component) {
        // The layout id decides which layout is inflated and which binding comes back.
        return ViewDataBinding.<ViewOfferGroupBinding>inflateInternal(inflater
                , R.layout.view_offer_group, root, attachToRoot, component);
    }
    @NonNull
    public static ViewOfferGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewOfferGroupBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable Object component) {
        // Without a parent the result is detached, and the caller must add it to a container.
        return ViewDataBinding.<ViewOfferGroupBinding>inflateInternal(inflater
                , R.layout.view_offer_group, null, false, component);
    }
    /**
     * Wraps a view that was already inflated from view_offer_group.
     */
    public static ViewOfferGroupBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewOfferGroupBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the layout id resolving to this binding type.
        return (ViewOfferGroupBinding)bind(component, view, R.layout.view_offer_group);
    }
}
