/*
 * Binds the content error layout's views into the base class fields in a single mapBindings walk.
 * The LinearLayout root fills the public contentError field. No variables or observed fields
 * exist, so the dirty flag only records whether a binding pass is pending, and a pass just clears
 * it.
 */
package com.welravel.skystore.core.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.welravel.skystore.core.R;

public class ViewContentErrorBindingImpl extends ViewContentErrorBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The ids take slots 1 to 4, and slot 0 holds the root, which gives the size of 5 below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_error_message, 1);
        sViewsWithIds.put(R.id.txt_error_detail, 2);
        sViewsWithIds.put(R.id.btn_retry, 3);
        sViewsWithIds.put(R.id.btn_downloads, 4);
    }

    public ViewContentErrorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ViewContentErrorBindingImpl(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Arguments follow the base's alphabetical order. Slot 4 (btn_downloads) comes before slot
        // 3 (btn_retry), and slot 0 becomes contentError.
        super(bindingComponent, root, 0
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[4]
            , (com.welravel.skystore.core.view.widget.SkyButton) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[2]
            , (com.welravel.skystore.core.view.widget.SkyTextView) bindings[1]
            );
        // Clears the root's tag through its public field after mapping.
        this.contentError.setTag(null);
        // Links this binding to the root view so the view can lead back to it.
        setRootTag(root);
        // Narrows the all-ones start value to a single bit and schedules a pass.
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a change never asks for a rebind.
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
            // There is nothing to bind, so a pass only resets the flag to zero.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
