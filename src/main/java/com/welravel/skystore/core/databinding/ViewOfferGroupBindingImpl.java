/*
 * Concrete binding for the offer-group layout. Setters store the offer or the labels, flag a bit
 * in a shared mask and request a rebind, and executeBindings later applies only the work whose
 * inputs changed. Offer changes drive the selected price, the previous-price visibility, and the
 * submit button's enabled state and text colour, which depend on whether availability is
 * ComingSoon. Label changes drive the type title, the description and its visibility, and the
 * submit text. invalidateAll sets a bit that both groups test, so the first pass fills every view.
 */
package com.welravel.skystore.core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.BR;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.models.catalog.OfferModel;

public class ViewOfferGroupBindingImpl extends ViewOfferGroupBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.asset_offer_narrative, 6);
        sViewsWithIds.put(R.id.offer_group, 7);
        sViewsWithIds.put(R.id.offer_group_cta_container, 8);
        sViewsWithIds.put(R.id.offer_divider, 9);
        sViewsWithIds.put(R.id.price_container, 10);
        sViewsWithIds.put(R.id.about_pre_order, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ViewOfferGroupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots, numbered 0 to 11, one per view held by this binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ViewOfferGroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parameter order differs from slot order. For example, aboutPreOrder comes from slot 11
        // and offerType from slot 1.
        super(bindingComponent, root, 0
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[11]
            , (com.welravel.skystore.core.view.widget.SkyMediumTextView) bindings[6]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[2]
            , (android.view.View) bindings[9]
            , (android.widget.RadioGroup) bindings[7]
            , (android.widget.RelativeLayout) bindings[8]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[3]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[10]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[5]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tags these views carried in the layout once they have been mapped into their
        // slots.
        this.mboundView0.setTag(null);
        this.offerDescription.setTag(null);
        this.offerSubmit.setTag(null);
        this.offerType.setTag(null);
        this.selectedPreviousPrice.setTag(null);
        this.selectedPrice.setTag(null);
        setRootTag(root);
        // Forces the first pass to populate every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is part of both masks, 0x5 for offer work and 0x6 for label work, so a
                // single pass redoes both groups.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any variable id other than offer or offerLabel. Null passes the cast, but
     * a value of another type throws ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.offer == variableId) {
            setOffer((OfferModel) variable);
        }
        else if (BR.offerLabel == variableId) {
            setOfferLabel((OfferUtils.OfferLabels) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOffer(@Nullable OfferModel Offer) {
        this.mOffer = Offer;
        synchronized(this) {
            // Bit 0x1 marks the offer as changed. It is set under the same lock executeBindings
            // uses to take the mask.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.offer);
        super.requestRebind();
    }
    @Override
    public void setOfferLabel(@Nullable OfferUtils.OfferLabels OfferLabel) {
        this.mOfferLabel = OfferLabel;
        synchronized(this) {
            // Bit 0x2 marks the labels as changed.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.offerLabel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the mask in one locked step, so setters called during this pass are
        // kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OfferModel offer = mOffer;
        boolean offerLabelDescriptionNotEmpty = false;
        int offerLabelDescriptionVisibility = 0;
        OfferUtils.OfferLabels offerLabel = mOfferLabel;
        boolean offerPreviousPriceIsPresent = false;
        int offerPreviousPriceVisibility = 0;
        com.welravel.skystore.models.catalog.Availability offerAvailability = null;
        com.welravel.skystore.support.arrow.optional.Optional<java.lang.String> offerPreviousPrice = null;
        boolean offerAvailabilityNotComingSoon = false;
        java.lang.String offerLabelTitle = null;
        int offerSubmitTextColor = 0;
        java.lang.String offerLabelDescription = null;
        java.lang.String offerLabelCTA = null;
        java.lang.String offerRetailPrice = null;

        // Offer work. For example, after only setOffer the mask is 0x1, which passes this test
        // (0x1 & 0x5) but fails the label test (0x1 & 0x6 = 0).
        if ((dirtyFlags & 0x5L) != 0) {
                // With a null offer, availability stays null, and null differs from ComingSoon.
                // The submit button is then enabled with white text, and the previous price stays
                // absent and hidden.
                if (offer != null) {
                    // read offer.previousPrice
                    offerPreviousPrice = offer.getPreviousPrice();
                    // read offer.availability
                    offerAvailability = offer.getAvailability();
                }


                    // format offer price
                    offerRetailPrice = OfferUtils.getFormattedPrice(offer);
                if (offerPreviousPrice != null) {
                    // read offer.previousPrice.isPresent()
                    offerPreviousPriceIsPresent = offerPreviousPrice.isPresent();
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(offerPreviousPriceIsPresent) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                    // read offer.availability != Availability.ComingSoon
                    offerAvailabilityNotComingSoon = (offerAvailability) != (com.welravel.skystore.models.catalog.Availability.ComingSoon);
                if((dirtyFlags & 0x5L) != 0) {
                    if(offerAvailabilityNotComingSoon) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                    // read offer.previousPrice.isPresent() ? View.VISIBLE : View.GONE
                    offerPreviousPriceVisibility = ((offerPreviousPriceIsPresent) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read offer.availability != Availability.ComingSoon ? @color/white : @color/grey_60
                    offerSubmitTextColor = getColorFromResource(offerSubmit, (offerAvailabilityNotComingSoon) ? R.color.white : R.color.grey_60);
        }
        // Label work. A null label leaves description, title and CTA null, so the description view
        // is hidden and the texts are cleared.
        if ((dirtyFlags & 0x6L) != 0) {
                if (offerLabel != null) {
                    // read offerLabel.CTA
                    offerLabelCTA = offerLabel.getCTA();
                    // read offerLabel.title
                    offerLabelTitle = offerLabel.getTitle();
                    // read offerLabel.description
                    offerLabelDescription = offerLabel.getDescription();
                }
                // read !TextUtils.isEmpty(offerLabel.description)
                offerLabelDescriptionNotEmpty = !android.text.TextUtils.isEmpty(offerLabelDescription);
            // TextUtils.isEmpty treats null and the empty string alike, so the description shows
            // only when it has at least one character.
            if((dirtyFlags & 0x6L) != 0) {
                if(offerLabelDescriptionNotEmpty) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }


                // read !TextUtils.isEmpty(offerLabel.description) ? View.VISIBLE : View.GONE
                offerLabelDescriptionVisibility = ((offerLabelDescriptionNotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // The two groups touch different properties of offerSubmit: text here, enabled state and
        // colour below. Their order therefore does not change the result.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.offerDescription, offerLabelDescription);
            this.offerDescription.setVisibility(offerLabelDescriptionVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.offerSubmit, offerLabelCTA);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.offerType, offerLabelTitle);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Disabled exactly when availability is ComingSoon, and then drawn with grey_60 text.
            // Otherwise it is enabled with white text, the colour having been resolved from a
            // resource through offerSubmit.
            this.offerSubmit.setEnabled(offerAvailabilityNotComingSoon);
            this.offerSubmit.setTextColor(offerSubmitTextColor);
            this.selectedPreviousPrice.setVisibility(offerPreviousPriceVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.selectedPrice, offerRetailPrice);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so field changes never
        // request a rebind.
        return false;
    }

    /**
     * Replaced by 0x4 through the constructor's invalidateAll call, which runs after this
     * initializer.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
