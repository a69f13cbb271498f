/*
 * Concrete binding for the offer-entry row. It records which inputs changed in a bit mask and, on
 * each binding pass, recomputes only the views those inputs feed. setOffer and setOfferLabel store
 * a value, set their bit and request a rebind, while invalidateAll sets a separate bit that forces
 * everything. executeBindings takes and clears the mask under the lock and derives the title,
 * price, previous-price and narrative values from the offer. It falls back to the label's default
 * title when the offer has none, then pushes the results into the text views.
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

public class ViewOfferEntryBindingImpl extends ViewOfferEntryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.button, 5);
        sViewsWithIds.put(R.id.offer_entry_digital_availability, 6);
        sViewsWithIds.put(R.id.offer_entry_physical_availability, 7);
    }

    public ViewOfferEntryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 8 covers slots 0 to 7, one per view the base class holds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ViewOfferEntryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order. For example, slot 0 is the root layout
        // radioEntry and slot 5 is the radio button.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[5]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[6]
            , (com.welravel.skystore.core.view.widget.SkyMediumTextView) bindings[4]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[7]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[3]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[1]
            , (com.welravel.skystore.core.view.widget.SkyMediumTextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // Clears the tags these views carried in the layout once they have been mapped into their
        // slots.
        this.offerEntryDynamicNarrative.setTag(null);
        this.offerEntryTitle.setTag(null);
        this.previousPrice.setTag(null);
        this.price.setTag(null);
        this.radioEntry.setTag(null);
        setRootTag(root);
        // Forces the first binding pass to fill every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 means everything. It is part of both the 0x5 and 0x7 masks tested in
                // executeBindings, so the next pass recomputes all views. Assigning instead of
                // OR-ing drops other bits, which 0x4 already covers.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // There are no included layouts (sIncludes is null), so pending work is simply a non-zero
        // mask.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable by its BR id and returns false for any other id. A null value passes the
     * cast, but a value of the wrong type throws ClassCastException.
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
            // Bit 0x1 marks the offer as changed. The lock keeps this OR from racing with
            // executeBindings taking and clearing the mask.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.offer);
        super.requestRebind();
    }
    @Override
    public void setOfferLabel(@Nullable OfferUtils.OfferLabels OfferLabel) {
        this.mOfferLabel = OfferLabel;
        synchronized(this) {
            // Bit 0x2 marks the labels as changed. Only the title depends on them.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.offerLabel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the mask in one locked step. A setter called during this pass then
        // flags work for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OfferModel offer = mOffer;
        java.lang.String offerRetailPrice = null;
        com.welravel.skystore.support.arrow.optional.Optional<java.lang.String> offerShortPriceNarrative = null;
        OfferUtils.OfferLabels offerLabel = mOfferLabel;
        boolean offerPriceNarrativeIsPresent = false;
        boolean offerTitleIsPresent = false;
        com.welravel.skystore.support.arrow.optional.Optional<java.lang.String> offerTitle = null;
        java.lang.String offerLabelDefaultTitle = null;
        java.lang.String offerPriceNarrativeOrNull = null;
        int offerPreviousPriceVisibility = 0;
        com.welravel.skystore.support.arrow.optional.Optional<java.lang.String> offerPreviousPrice = null;
        java.lang.String offerTitleGet = null;
        int offerPriceNarrativeVisibility = 0;
        boolean offerPreviousPriceIsPresent = false;
        java.lang.String offerTitleOrNull = null;

        if ((dirtyFlags & 0x7L) != 0) {


            // Runs when the offer changed or everything is invalidated. A label-only change (mask
            // 0x2) skips the price and narrative work.
            if ((dirtyFlags & 0x5L) != 0) {
                    // read offer
                    offer = mOffer;
                // With a null offer both optionals stay null. Narrative and previous price then
                // count as absent, with null text and visibility GONE.
                if (offer != null) {
                    // read offer.shortPriceNarrative
                    offerShortPriceNarrative = offer.getShortPriceNarrative();
                    // read offer.previousPrice
                    offerPreviousPrice = offer.getPreviousPrice();
                }


                    // format offer price
                    offerRetailPrice = OfferUtils.getFormattedPrice(offer);
                if (offerShortPriceNarrative != null) {
                    // read offer.shortPriceNarrative.isPresent()
                    offerPriceNarrativeIsPresent = offerShortPriceNarrative.isPresent();
                    // read offer.shortPriceNarrative.orNull()
                    offerPriceNarrativeOrNull = offerShortPriceNarrative.orNull();
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(offerPriceNarrativeIsPresent) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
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

                    // read offer.shortPriceNarrative.isPresent() ? View.VISIBLE : View.GONE
                    offerPriceNarrativeVisibility = ((offerPriceNarrativeIsPresent) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read offer.previousPrice.isPresent() ? View.VISIBLE : View.GONE
                    offerPreviousPriceVisibility = ((offerPreviousPriceIsPresent) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }


                // read offer.title
                offerTitle = offer != null ? offer.getTitle() : null;
                // The title optional is read on any change, because the title text depends on both
                // the offer and the label.
                if(offerTitle != null) {
                    // read offer.title.isPresent()
                    offerTitleIsPresent = offerTitle.isPresent();
                }
            // Bits 0x80 (title absent) and 0x100 (title present) are set only on the local copy
            // and choose the source read below. For example, an offer whose title optional is
            // empty sets 0x80, so the label's defaultTitle is shown, or null if the label is null.
            if((dirtyFlags & 0x7L) != 0) {
                if(offerTitleIsPresent) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
            // read offerLabel.defaultTitle
            offerLabelDefaultTitle = ((dirtyFlags & 0x80L) != 0) ? (offerLabel != null) ? offerLabel.getDefaultTitle() : null : null;
            // read offer.title.get()
            offerTitleGet = ((dirtyFlags & 0x100L) != 0) ? (offerTitle != null) ? offerTitle.get() : null : null;
            // read (offerTitleIsPresent ? offer.title.get() : offerLabel.defaultTitle)
            offerTitleOrNull = (dirtyFlags & 0x7L) != 0 ? (offerTitleIsPresent) ? offerTitleGet : offerLabelDefaultTitle : null;

        // Updates the four offer-driven views. A label-only change leaves them untouched.
        if ((dirtyFlags & 0x5L) != 0) {

            // orNull yields null when the narrative is absent, and the next line hides the view
            // with GONE in that case.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.offerEntryDynamicNarrative, offerPriceNarrativeOrNull);
            this.offerEntryDynamicNarrative.setVisibility(offerPriceNarrativeVisibility);
            this.previousPrice.setVisibility(offerPreviousPriceVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.price, offerRetailPrice);
        }
        // The title text is rewritten on any change, since it may come from the label.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.offerEntryTitle, offerTitleOrNull);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so no field change triggers a
        // rebind.
        return false;
    }

    /**
     * The all-ones start value is replaced by 0x4 when the constructor calls invalidateAll, which
     * runs after this initializer.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
