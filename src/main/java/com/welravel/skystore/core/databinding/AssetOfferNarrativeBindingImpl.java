/*
 * Concrete binding for asset_offer_narrative that maps the tree into two slots: slot 0 is the root
 * FrameLayout and slot 1 is the narrative text. It observes no fields and binds no values, so its
 * dirty mask only records that a first pass is due. executeBindings does nothing beyond clearing
 * that mask.
 */
package com.welravel.skystore.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AssetOfferNarrativeBindingImpl extends AssetOfferNarrativeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so only the id table is used when mapping.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.welravel.skystore.core.R.id.asset_offer_narrative, 1);
    }

    public AssetOfferNarrativeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private AssetOfferNarrativeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Zero local fields because nothing is observed; slot 1 is the text view and slot 0 is the
        // root container.
        super(bindingComponent, root, 0
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[1]
            , (android.widget.FrameLayout) bindings[0]
            );
        // The container is the root itself, so its tag is cleared here before setRootTag records
        // this binding on it.
        this.assetOfferNarrativeContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag; setting it makes hasPendingBindings true until the
                // next executeBindings.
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
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the mask is all the rebind pass does, since no values are bound to these views.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
