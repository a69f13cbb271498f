/*
 * Binds an offer and its set of labels to the views of an offer-group layout, and writes to those
 * views only when the data they depend on has changed. setOffer and setOfferLabel each store their
 * value, set their own dirty bit (0x1 for the offer, 0x2 for the label) and request a rebind.
 * executeBindings takes and clears those bits under a lock, then updates only the affected views.
 * The offer drives the price text, whether the previous price shows, and the submit button's
 * enabled state and colour. The label drives the description text and visibility, the button text
 * and the title. invalidateAll sets bit 0x4, which both update masks include, so the next pass
 * refreshes every bound view.
 */
package com.welravel.skystore.core.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.welravel.skystore.core.BR;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.support.arrow.optional.Optional;

public class ViewOfferGroupBindingSw600dpImpl extends ViewOfferGroupBinding  {

    /**
     * No included layouts are mapped, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to binding-array slots 6 to 10; the constructor casts those slots to their
     * view types.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The slot numbers must match the indices the private constructor reads, or the casts
        // there would pick up the wrong views.
        sViewsWithIds.put(R.id.asset_offer_narrative, 6);
        sViewsWithIds.put(R.id.offer_group, 7);
        sViewsWithIds.put(R.id.offer_group_cta_container, 8);
        sViewsWithIds.put(R.id.price_container, 9);
        sViewsWithIds.put(R.id.about_pre_order, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout boundView;

    public ViewOfferGroupBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 11 slots cover the root at index 0, the views at 1 to 5 written by executeBindings,
        // and the id-mapped views at 6 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ViewOfferGroupBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[10]
            , (com.welravel.skystore.core.view.widget.SkyMediumTextView) bindings[6]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[2]
            , (android.widget.RelativeLayout) null
            , (android.widget.RadioGroup) bindings[7]
            , (android.widget.RelativeLayout) bindings[8]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[3]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[9]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[5]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[4]
            );
        this.boundView = (android.widget.RelativeLayout) bindings[0];
        // Clearing tags on the root and the five bound views removes the markers used to find
        // them, once they have been mapped.
        this.boundView.setTag(null);
        this.offerDescription.setTag(null);
        this.offerSubmit.setTag(null);
        this.offerType.setTag(null);
        this.selectedPreviousPrice.setTag(null);
        this.selectedPrice.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings pass to fill every bound view before any variable is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough, because 0x4 falls inside both the 0x5 and 0x6 masks
                // and so covers the offer and label bits.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A non-zero value means a pass is still pending; there are no child bindings to check
            // as well.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for ids other than offer and offerLabel, so the caller can tell the
        // variable does not belong to this layout.
        boolean variableSet = true;
        if (BR.offer == variableId) {
            setOffer((com.welravel.skystore.models.catalog.OfferModel) variable);
        }
        else if (BR.offerLabel == variableId) {
            setOfferLabel((com.welravel.skystore.core.util.OfferUtils.OfferLabels) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOffer(@Nullable com.welravel.skystore.models.catalog.OfferModel Offer) {
        this.mOffer = Offer;
        synchronized(this) {
            // Bit 0x1 limits the next pass to the offer-driven views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.offer);
        super.requestRebind();
    }
    @Override
    public void setOfferLabel(@Nullable com.welravel.skystore.core.util.OfferUtils.OfferLabels OfferLabel) {
        this.mOfferLabel = OfferLabel;
        synchronized(this) {
            // Bit 0x2 limits the next pass to the label-driven views.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.offerLabel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under one lock means a setter that runs during this pass
        // sets fresh bits and triggers another pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // offer
        com.welravel.skystore.models.catalog.OfferModel offer = mOffer;
        // offerLabel
        com.welravel.skystore.core.util.OfferUtils.OfferLabels offerLabel = mOfferLabel;
        // offer.getPreviousPrice()
        Optional<String> offerPreviousPrice = null;
        // offer.getAvailability()
        Availability offerAvailability = null;
        // com.welravel.skystore.core.util.OfferUtils.getFormattedPrice(offer)
        java.lang.String offerUtilsGetFormattedPriceOffer = null;
        // offer.getPreviousPrice().isPresent()
        boolean offerPreviousPricePresent = false;
        // offer.getAvailability() != Availability.ComingSoon
        boolean offerAvailabilityNotComingSoon = false;
        // true: View.VISIBLE
        // false: View.GONE
        int viewVISIBLEViewGONE = 0;
        // colour resolved from R.color.white or R.color.grey_60
        int offerSubmitTextColor = 0;
        // offerLabel.getCTA()
        java.lang.String offerLabelCTA = null;
        // offerLabel.getTitle()
        java.lang.String offerLabelTitle = null;
        // offerLabel.getDescription()
        java.lang.String offerLabelDescription = null;
        // TextUtils.isEmpty(offerLabelDescription) ? View.GONE : View.VISIBLE
        int offerLabelDescriptionVisibility = 0;

        // 0x5 matches either the offer bit or the full-invalidate bit.
        if ((dirtyFlags & 0x5L) != 0) {
                // With a null offer, the previous price and availability stay null, so the
                // previous price is hidden. Because null is not ComingSoon, the button ends up
                // enabled with white text.
                if (offer != null) {
                    // read offer.getPreviousPrice()
                    offerPreviousPrice = offer.getPreviousPrice();
                    // read offer.getAvailability()
                    offerAvailability = offer.getAvailability();
                }

                // read com.welravel.skystore.core.util.OfferUtils.getFormattedPrice(offer)
                offerUtilsGetFormattedPriceOffer = OfferUtils.getFormattedPrice(offer);
            // The previous price is only tested for presence when the offer supplied an Optional.
            if(offerPreviousPrice != null) {
                // read offer.getPreviousPrice().isPresent()
                offerPreviousPricePresent = offerPreviousPrice.isPresent();
            }
                if((dirtyFlags & 0x5L) != 0) {
                    if(offerPreviousPricePresent) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                // read offer.getAvailability() != Availability.ComingSoon
                offerAvailabilityNotComingSoon = offerAvailability != Availability.ComingSoon;
                if((dirtyFlags & 0x5L) != 0) {
                    if(offerAvailabilityNotComingSoon) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                    // read offerPreviousPricePresent ? View.VISIBLE : View.GONE
                    viewVISIBLEViewGONE = offerPreviousPricePresent ? View.VISIBLE : View.GONE;
                    // read ((offerAvailabilityNotComingSoon) ? (R.color.white) : (R.color.grey_60))
                    offerSubmitTextColor = getColorFromResource(this.offerSubmit, offerAvailabilityNotComingSoon ? R.color.white : R.color.grey_60);
        }

        // 0x6 matches either the label bit or the full-invalidate bit.
        if ((dirtyFlags & 0x6L) != 0) {
                if(offerLabel != null) {
                    // read offerLabel.getCTA()
                    offerLabelCTA = offerLabel.getCTA();
                    // read offerLabel.getTitle()
                    offerLabelTitle = offerLabel.getTitle();
                    // read offerLabel.getDescription()
                    offerLabelDescription = offerLabel.getDescription();
                }

                // read !TextUtils.isEmpty(offerLabelDescription)
                boolean offerLabelHasDescription = !TextUtils.isEmpty(offerLabelDescription);
            if((dirtyFlags & 0x6L) != 0) {
                if(offerLabelHasDescription) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }

                // read offerLabelHasDescription ? View.VISIBLE : View.GONE
                offerLabelDescriptionVisibility = offerLabelHasDescription ? View.VISIBLE : View.GONE;
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.offerDescription, offerLabelDescription);
            this.offerDescription.setVisibility(offerLabelDescriptionVisibility);
            TextViewBindingAdapter.setText(this.offerSubmit, offerLabelCTA);
            TextViewBindingAdapter.setText(this.offerType, offerLabelTitle);
        }
        // Offer views are written only on an offer change or a full invalidate.
        if ((dirtyFlags & 0x5L) != 0) {
            this.offerSubmit.setEnabled(offerAvailabilityNotComingSoon);
            this.offerSubmit.setTextColor(offerSubmitTextColor);
            this.selectedPreviousPrice.setVisibility(viewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.selectedPrice, offerUtilsGetFormattedPriceOffer);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
