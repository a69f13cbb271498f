/*
 * Concrete binding for the terms-and-conditions layout. It maps the inflated tree into an
 * eleven-slot array, hands the slots to the parent's fields, and tracks pending rebinds in a
 * bitmask. Slot 0 is the root RelativeLayout, slot 1 the included error layout, and slots 2 to 10
 * the views with ids. The included binding is the single observed local field, so a whole-object
 * change in it marks this binding dirty. executeBindings clears the mask and then rebinds the
 * included layout.
 */
package com.welravel.skystore.core.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravel.skystore.core.BR;

public class ActivityTermsAndConditionsBindingImpl extends ActivityTermsAndConditionsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eleven slots in all; the entry at index 0 (the root) includes view_content_error and
        // puts its binding in slot 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0, 
            new String[] {"view_content_error"},
            new int[] {1},
            new int[] {com.welravel.skystore.core.R.layout.view_content_error});
        // Each view id maps to a slot index, and the constructor below casts by the same indices,
        // so the two must change together; for example tnc_body is slot 9 and becomes tncBody.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.welravel.skystore.core.R.id.tnc_content, 2);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.tnc_header, 3);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.tnc_title, 4);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.tnc_buttons, 5);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.tnc_btn_cancel, 6);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.tnc_btn_agree, 7);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.tnc_layout, 8);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.tnc_body, 9);
        sViewsWithIds.put(com.welravel.skystore.core.R.id.tnc_spinner, 10);
    }
    @NonNull
    private final android.widget.RelativeLayout rootView;

    public ActivityTermsAndConditionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // mapBindings walks the tree under root and returns 11 objects, placed by the include and
        // id tables above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityTermsAndConditionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // A local field count of 1 reserves observer slot 0 for the included binding; the
        // arguments follow the parent constructor's order, not slot order.
        super(bindingComponent, root, 1
            , (com.welravel.skystore.core.databinding.ViewContentErrorBinding) bindings[1]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[9]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[7]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ScrollView) bindings[8]
            , (com.welravel.skystore.core.view.widget.SkyProgressSpinner) bindings[10]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[4]
            );
        // Registers contentError as a child binding, so changes it reports arrive here through
        // onFieldChange with local field id 0.
        setContainedBinding(this.contentError);
        this.rootView = (android.widget.RelativeLayout) bindings[0];
        // The root's tag is cleared and setRootTag then records this binding on root, so a later
        // bind on the same view can find it.
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns bit 0x2 (the binding's own flag in the mapping below) instead of OR-ing,
                // so any earlier bits are replaced; the included binding is invalidated on its own
                // on the next line.
                mDirtyFlags = 0x2L;
        }
        contentError.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout also counts, so this returns true until both levels
        // are clean.
        if (contentError.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and true is returned for every id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included layout shares the same lifecycle owner.
        contentError.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeContentError((com.welravel.skystore.core.databinding.ViewContentErrorBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeContentError(com.welravel.skystore.core.databinding.ViewContentErrorBinding ContentError, int fieldId) {
        // Only a whole-object change (BR._all) sets bit 0x1 and reports true; any other field id
        // leaves the mask untouched and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The mask is reset under the lock before the included layout is rebound, so a change
            // raised during that rebind sets new bits for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(contentError);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): contentError
        flag 1 (0x2L): null
    flag mapping end*/
}
