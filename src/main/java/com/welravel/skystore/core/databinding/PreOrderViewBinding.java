/*
 * Exposes typed handles to the pre-order panel's five views, and static helpers that inflate or
 * bind R.layout.pre_order_view. Each short inflate or bind overload fills in DataBindingUtil's
 * default component and forwards to a longer form. The longer inflate forms call inflateInternal,
 * and the longer bind form calls ViewDataBinding.bind. A subclass fills the final fields once in
 * the constructor.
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

public abstract class PreOrderViewBinding extends ViewDataBinding {
    @NonNull
    public final SkyButton ctaStbPre;
    @NonNull
    public final LinearLayout formatReleaseDateContainer;
    @NonNull
    public final LinearLayout preOrderRootLayout;
    @NonNull
    public final SkyTextView preOrderStbMessage;
    @NonNull
    public final SkyTextView preOrderTitle;
    /**
     * A subclass must pass the views in this alphabetical order, because two pairs share a type,
     * two LinearLayouts and two SkyTextViews, and a swap would still compile.
     */
    protected PreOrderViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SkyButton ctaStbPre
        , LinearLayout formatReleaseDateContainer
        , LinearLayout preOrderRootLayout
        , SkyTextView preOrderStbMessage
        , SkyTextView preOrderTitle
        ) {
        // The local field count is the number of observable fields the base must track.
        super(_bindingComponent, _root, _localFieldCount);
        this.ctaStbPre = ctaStbPre;
        this.formatReleaseDateContainer = formatReleaseDateContainer;
        this.preOrderRootLayout = preOrderRootLayout;
        this.preOrderStbMessage = preOrderStbMessage;
        this.preOrderTitle = preOrderTitle;
    }
    @NonNull
    public static PreOrderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component, which is null unless one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PreOrderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the layout under the given parent. When attachToRoot is false, the parent is
        // used only for layout parameters.
        return ViewDataBinding.<PreOrderViewBinding>inflateInternal(inflater, R.layout.pre_order_view, root, attachToRoot, component);
    }
    @NonNull
    public static PreOrderViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PreOrderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root keeps no layout parameters from a container until it is added
        // to one.
        return ViewDataBinding.<PreOrderViewBinding>inflateInternal(inflater, R.layout.pre_order_view, null, false, component);
    }
    @NonNull
    public static PreOrderViewBinding bind(@NonNull View view) {
        // Binds an existing view tree with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PreOrderViewBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only if the view came from this same layout.
        return (PreOrderViewBinding)bind(component, view, R.layout.pre_order_view);
    }
}
