/*
 * Gives typed access to the five views of the content error layout, and static helpers to inflate
 * or bind R.layout.view_content_error. The overloads without a component fill in DataBindingUtil's
 * default one and forward to a longer form. The longer forms use inflateInternal for new views or
 * ViewDataBinding.bind for an existing tree. A concrete subclass sets the final fields once in its
 * constructor.
 */
package com.welravel.skystore.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.core.view.widget.SkyTextView;

public abstract class ViewContentErrorBinding extends ViewDataBinding {
    @NonNull
    public final SkyButton btnDownloads;
    @NonNull
    public final SkyButton btnRetry;
    @NonNull
    public final LinearLayout contentError;
    @NonNull
    public final SkyTextView txtErrorDetail;
    @NonNull
    public final SkyTextView txtErrorMessage;
    /**
     * A subclass must pass the views in this alphabetical order. The two SkyButtons and the two
     * SkyTextViews share types, so a swap would compile and still bind the wrong view.
     */
    protected ViewContentErrorBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SkyButton btnDownloads
        , SkyButton btnRetry
        , LinearLayout contentError
        , SkyTextView txtErrorDetail
        , SkyTextView txtErrorMessage
        ) {
        // The local field count is the number of observable fields the base tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDownloads = btnDownloads;
        this.btnRetry = btnRetry;
        this.contentError = contentError;
        this.txtErrorDetail = txtErrorDetail;
        this.txtErrorMessage = txtErrorMessage;
    }
    @NonNull
    public static ViewContentErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component is null unless one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ViewContentErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, the parent supplies only layout parameters and the root is
        // returned unattached.
        return ViewDataBinding.<ViewContentErrorBinding>inflateInternal(inflater, R.layout.view_content_error, root, attachToRoot, component);
    }
    @NonNull
    public static ViewContentErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ViewContentErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root's layout parameters are not applied until it is placed in a
        // container.
        return ViewDataBinding.<ViewContentErrorBinding>inflateInternal(inflater, R.layout.view_content_error, null, false, component);
    }
    @NonNull
    public static ViewContentErrorBinding bind(@NonNull View view) {
        // Binds an existing view tree with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ViewContentErrorBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only when the view was inflated from this same layout.
        return (ViewContentErrorBinding)bind(component, view, R.layout.view_content_error);
    }
}
