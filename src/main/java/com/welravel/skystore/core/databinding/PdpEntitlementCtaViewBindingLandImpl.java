/*
 * Second concrete binding for the same entitlement call-to-action fields, with the same
 * eleven-slot layout. Slot 0 is the root LinearLayout and slots 1 to 10 are the id views in table
 * order, matching the other subclass index for index. Because no fields are observed and no values
 * bound, the dirty mask only records that a pass is pending, and executeBindings clears it.
 */
package com.welravel.skystore.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PdpEntitlementCtaViewBindingLandImpl extends PdpEntitlementCtaViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No includes are declared, so mapping relies only on the id table below.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The indices match the constructor's casts; for example pre_order_message is slot 10 and
        // becomes preOrderMessage, so any change here must be mirrored there.
        sViewsWithIds.put(com.welravel.skystore.core.R.id.entitlement_offer_type, 1);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.pdp_padding_container, 2);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.pdp_flex_container, 3);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.cta_play_container, 4);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.cta_play, 5);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.prg_movie, 6);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.cta_stb_container, 7);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.cta_stb, 8);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.expiry_message, 9);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.pre_order_message, 10);
    }
    @NonNull
    private final android.widget.LinearLayout rootView;

    public PdpEntitlementCtaViewBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // mapBindings returns 11 entries, with the root in slot 0 and the ten id views after it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private PdpEntitlementCtaViewBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // No local fields are reserved; arguments are ordered as the parent constructor expects,
        // for example slot 8 goes to ctaStb in third position.
        super(bindingComponent, root, 0
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[1]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[9]
            , (com.google.android.flexbox.FlexboxLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[10]
            , (android.widget.ProgressBar) bindings[6]
            );
        this.rootView = (android.widget.LinearLayout) bindings[0];
        // After the root's tag is cleared, setRootTag stores this binding on root, so a later bind
        // on it finds this instance.
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the only flag, 0x1, by assignment; hasPendingBindings stays true until
                // executeBindings runs.
                mDirtyFlags = 0x1L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id gets true back, and no value is kept.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the lock is the whole of the pass, because nothing else is bound.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
