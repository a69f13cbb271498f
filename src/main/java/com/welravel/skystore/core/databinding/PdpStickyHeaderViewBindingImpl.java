/*
 * Binds the views of a sticky product header layout so callers can reach them as typed fields
 * instead of looking them up by id. The public constructor walks the inflated tree once through
 * mapBindings, which fills a nine-slot array using the id-to-slot table below. The private
 * constructor then casts those slots into the base class fields. The layout has no variables or
 * observed fields, so the cycle of invalidateAll, requestRebind and executeBindings only sets and
 * clears one flag.
 */
package com.welravel.skystore.core.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.welravel.skystore.core.R;

public class PdpStickyHeaderViewBindingImpl extends PdpStickyHeaderViewBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is kept for the root, and each id listed here gets the slot beside it. Eight ids
        // plus the root give the array size of 9 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.offer_container, 1);
        sViewsWithIds.put(R.id.offer_price_text_view, 2);
        sViewsWithIds.put(R.id.offer_description_text_view, 3);
        sViewsWithIds.put(R.id.cta_buy, 4);
        sViewsWithIds.put(R.id.entitlement_container, 5);
        sViewsWithIds.put(R.id.cta_play, 6);
        sViewsWithIds.put(R.id.cta_send_to_skybox, 7);
        sViewsWithIds.put(R.id.cta_see_all_offers, 8);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;

    public PdpStickyHeaderViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private PdpStickyHeaderViewBindingImpl(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The zero is the count of observed local fields. The casts follow the base constructor's
        // parameter order, not slot order, so slot 8 (cta_see_all_offers) is passed before slot 7
        // (cta_send_to_skybox).
        super(bindingComponent, root, 0
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[4]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[6]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[8]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[3]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag now that mapBindings has read the views.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // By this point the field initializer has already run, because it runs right after super
        // returns. This call narrows the all-ones start value to one bit and schedules a binding
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including the all-ones start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change notification never asks for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
