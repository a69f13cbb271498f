/*
 * Binds the ten id-bearing views of the sticky toolbar layout into the typed fields its base class
 * declares. Construction runs in two steps. The public constructor calls mapBindings with an
 * eleven-slot array, and the private one casts each slot to its field and keeps the FrameLayout
 * root. The layout has no variables or observed fields, so the dirty flag only marks whether a
 * pass is pending, and executeBindings just clears it.
 */
package com.welravel.skystore.core.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.welravel.skystore.core.R;

public class PdpStickyToolbarViewBindingImpl extends PdpStickyToolbarViewBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten ids occupy slots 1 to 10, and slot 0 holds the root, which gives the size of 11 used
        // below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_action_back, 1);
        sViewsWithIds.put(R.id.buttons_container, 2);
        sViewsWithIds.put(R.id.offer_previous_price_text_view, 3);
        sViewsWithIds.put(R.id.offer_price_text_view, 4);
        sViewsWithIds.put(R.id.cta_buy, 5);
        sViewsWithIds.put(R.id.cta_play, 6);
        sViewsWithIds.put(R.id.cta_send_to_skybox, 7);
        sViewsWithIds.put(R.id.cta_see_all_offers, 8);
        sViewsWithIds.put(R.id.toolbar_title, 9);
        sViewsWithIds.put(R.id.offer_description_text_view, 10);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;

    public PdpStickyToolbarViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private PdpStickyToolbarViewBindingImpl(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The zero means no observed fields. The arguments follow the base's alphabetical field
        // order, so slot 2 (buttons_container) comes first and slot 1 (img_action_back) is passed
        // sixth.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[5]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[6]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[8]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[10]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[3]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[4]
            , (com.welravel.skystore.core.view.widget.SkyEllipsizedTextView) bindings[9]
            );
        // The root has no public field in the base class, so this class holds it directly.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag after mapping is done.
        this.mboundView0.setTag(null);
        // Links this binding to the root view so it can be looked up from that view.
        setRootTag(root);
        // Runs after the field initializer, so it narrows the all-ones start value to a single bit
        // and schedules a pass.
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
            // Stays true from construction until the first executeBindings clears the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a change never triggers a rebind.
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
            // There are no binding expressions to evaluate, so a pass only resets the flag to
            // zero.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
