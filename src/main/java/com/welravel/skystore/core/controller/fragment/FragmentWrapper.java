/*
 * Declares accessors for a fragment's manager, activity, resources, formatted strings and root
 * view, which implementers expose under these override names.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.view.View;

public interface FragmentWrapper
{
    FragmentManager getFragmentManagerOverride();
    Activity getActivityOverride();
    Resources getResourcesOverride();

    String getStringOverride(int resourceId);

    String getStringOverride(int resourceId, Object... formatArgs);

    View getRootView();
}
