/*
 * Concrete binding for test_activity_layout with no variables or observed fields, so its only work
 * is locating the views once and tracking a dirty flag. The constructor maps the layout's views
 * into a six-slot array, hands them to the base class and then marks everything dirty;
 * executeBindings only clears the flag.
 */
package com.welravel.skystore.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welravel.skystore.app.R;
import com.welravel.skystore.presentation.view.widget.HeroBanner;
import com.welravel.skystore.presentation.view.widget.PackShot;

public class TestActivityLayoutBindingImpl extends TestActivityLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array; slots 0 and 1, the drawer root and an
        // inner RelativeLayout, are not listed here and are filled by mapBindings from the
        // layout's binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.action_bar, 2);
        sViewsWithIds.put(R.id.hero_banner, 3);
        sViewsWithIds.put(R.id.img_pack, 4);
        sViewsWithIds.put(R.id.menu_placeholder, 5);
    }
    @NonNull
    private final RelativeLayout mboundView1;

    public TestActivityLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private TestActivityLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[2]
            , (DrawerLayout) bindings[0]
            , (HeroBanner) bindings[3]
            , (PackShot) bindings[4]
            , (FrameLayout) bindings[5]
            );
        // The binding tags that located slots 0 and 1 are cleared once those views are held.
        this.drawerLayout.setTag(null);
        this.mboundView1 = (RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and schedules a rebind, so hasPendingBindings reports true until
        // executeBindings runs.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set; invalidateAll narrows it to 0x1 and executeBindings resets it to
     * 0, the only values written to it afterwards.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
