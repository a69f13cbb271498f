/*
 * Declares the typed handle for the view_offer_entry layout: one public final field per
 * addressable view, plus two bindable variables, an offer model and a set of offer labels, whose
 * setters are abstract. Callers get an instance from the static inflate overloads, which build the
 * view tree from the layout, or from bind, which wraps a tree that already exists. Each overload
 * without a component argument passes DataBindingUtil's default component. Once the variables are
 * set, the concrete subclass writes their values into the held views.
 */
package com.welravel.skystore.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.view.widget.SkyMediumTextView;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.welravel.skystore.models.catalog.OfferModel;

public abstract class ViewOfferEntryBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatRadioButton button;
    @NonNull
    public final SkyTextView offerEntryDigitalAvailability;
    @NonNull
    public final SkyMediumTextView offerEntryDynamicNarrative;
    @NonNull
    public final SkyTextView offerEntryPhysicalAvailability;
    @NonNull
    public final SkyTextView offerEntryTitle;
    @NonNull
    public final SkyTextView previousPrice;
    @NonNull
    public final SkyMediumTextView price;
    @NonNull
    public final RelativeLayout radioEntry;
    /**
     * Offer rendered by the row, which may be null. setOffer in the subclass writes it and also
     * flags it for the next binding pass.
     */
    @Bindable
    protected OfferModel mOffer;
    /**
     * Labels that supply the fallback title when the offer has none. May be null.
     */
    @Bindable
    protected OfferUtils.OfferLabels mOfferLabel;

    /**
     * Receives the views already located in the inflated tree and keeps them for direct access.
     * _localFieldCount goes to the base class unchanged.
     */
    protected ViewOfferEntryBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatRadioButton button, SkyTextView offerEntryDigitalAvailability
            , SkyMediumTextView offerEntryDynamicNarrative, SkyTextView offerEntryPhysicalAvailability
            , SkyTextView offerEntryTitle, SkyTextView previousPrice, SkyMediumTextView price
            , RelativeLayout radioEntry) {
        super(_bindingComponent, _root, _localFieldCount);
        this.button = button;
        this.offerEntryDigitalAvailability = offerEntryDigitalAvailability;
        this.offerEntryDynamicNarrative = offerEntryDynamicNarrative;
        this.offerEntryPhysicalAvailability = offerEntryPhysicalAvailability;
        this.offerEntryTitle = offerEntryTitle;
        this.previousPrice = previousPrice;
        this.price = price;
        this.radioEntry = radioEntry;
    }

    @Nullable
    public OfferModel getOffer() {
        return mOffer;
    }

    /**
     * The implementation stores the value, marks it changed and requests a rebind. Views update on
     * the next binding pass, not at once.
     */
    public abstract void setOffer(@Nullable OfferModel offer);

    @Nullable
    public OfferUtils.OfferLabels getOfferLabel() {
        return mOfferLabel;
    }

    public abstract void setOfferLabel(@Nullable OfferUtils.OfferLabels offerLabel);

    /**
     * Inflates a new row. root supplies layout parameters for the row's root view, and when
     * attachToRoot is true it also receives the row as a child.
     */
    @NonNull
    public static ViewOfferEntryBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewOfferEntryBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable ViewGroup root, boolean attachToRoot
            , @Nullable Object component) {
        // The layout id selects which layout is inflated. The result is the binding created for
        // that layout.
        return ViewDataBinding.<ViewOfferEntryBinding>inflateInternal(inflater
                , R.layout.view_offer_entry, root, attachToRoot, component);
    }
    @NonNull
    public static ViewOfferEntryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewOfferEntryBinding inflate(@NonNull LayoutInflater inflater
            , @Nullable Object component) {
        // No parent is given, so the row is not attached and the caller must add it to a
        // container.
        return ViewDataBinding.<ViewOfferEntryBinding>inflateInternal(inflater
                , R.layout.view_offer_entry, null, false, component);
    }
    /**
     * Wraps a view that was already inflated from view_offer_entry instead of creating a new one.
     */
    public static ViewOfferEntryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewOfferEntryBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the layout id resolving to this binding type.
        return (ViewOfferEntryBinding)bind(component, view, R.layout.view_offer_entry);
    }
}
