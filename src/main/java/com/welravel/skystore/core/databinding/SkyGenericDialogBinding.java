/*
 * Holds typed references to the five views of the generic dialog layout and provides static
 * inflate and bind entry points for R.layout.sky_generic_dialog. The short overloads supply
 * DataBindingUtil's default component and forward to longer ones. The longer forms reach
 * inflateInternal, or ViewDataBinding.bind for an existing tree. A concrete subclass sets the
 * final fields once and never changes them.
 */
package com.welravel.skystore.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.core.view.widget.SkyTextView;

public abstract class SkyGenericDialogBinding extends ViewDataBinding {
    @NonNull
    public final SkyButton btnOk;
    @NonNull
    public final LinearLayout buttonHolderLayout;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final SkyTextView txtBody;
    @NonNull
    public final SkyTextView txtTitle;
    /**
     * A subclass must keep this alphabetical argument order, because the two SkyTextViews, txtBody
     * and txtTitle, share a type and could be swapped without a compile error.
     */
    protected SkyGenericDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SkyButton btnOk
        , LinearLayout buttonHolderLayout
        , RelativeLayout container
        , SkyTextView txtBody
        , SkyTextView txtTitle
        ) {
        // The local field count is how many observable fields the base tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOk = btnOk;
        this.buttonHolderLayout = buttonHolderLayout;
        this.container = container;
        this.txtBody = txtBody;
        this.txtTitle = txtTitle;
    }
    @NonNull
    public static SkyGenericDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component is null unless one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static SkyGenericDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, the parent only lends layout parameters and the root is
        // returned unattached.
        return ViewDataBinding.<SkyGenericDialogBinding>inflateInternal(inflater, R.layout.sky_generic_dialog, root, attachToRoot, component);
    }
    @NonNull
    public static SkyGenericDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static SkyGenericDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the layout parameters from the root's layout file are not applied until
        // it is added somewhere.
        return ViewDataBinding.<SkyGenericDialogBinding>inflateInternal(inflater, R.layout.sky_generic_dialog, null, false, component);
    }
    @NonNull
    public static SkyGenericDialogBinding bind(@NonNull View view) {
        // Wraps an already inflated dialog view with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static SkyGenericDialogBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast depends on the view having been inflated from this layout.
        return (SkyGenericDialogBinding)bind(component, view, R.layout.sky_generic_dialog);
    }
}
