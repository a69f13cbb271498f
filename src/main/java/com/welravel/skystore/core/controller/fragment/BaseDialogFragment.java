/*
 * Base for the app's dialog fragments. It keeps the attached activity between onAttach and
 * onDetach so the FragmentWrapper accessors can use it, and on every start it sets or clears the
 * dim behind the dialog window. The analytics context stays null until a subclass calls
 * initAnalyticsContext.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welravel.skystore.core.controller.activity.BaseActivity;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.player.module.ApplicationModule;

public abstract class BaseDialogFragment extends DialogFragment implements FragmentWrapper {

    private Activity activity;
    private AnalyticsContext analyticsContext;

    /**
     * Cleared by disableDim, which must be called before onStart for the setting to apply.
     */
    private boolean dimDialog = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        if (dimDialog) {
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // On the 0 to 1 dim scale, 0.8 leaves the content behind the dialog mostly darkened.
            windowParams.dimAmount = 0.8f;
            window.setAttributes(windowParams);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public Activity getActivityOverride() {
        return activity;
    }

    @Override
    public String getStringOverride(int id) {
        // Uses the attached activity, so it works only between onAttach and onDetach.
        return activity.getString(id);
    }

    @Override
    public String getStringOverride(int id, Object... formatArgs) {
        return activity.getString(id, formatArgs);
    }

    @Override
    public Resources getResourcesOverride() {
        return ApplicationModule.resources();
    }

    @Override
    public FragmentManager getFragmentManagerOverride() {
        return getFragmentManager();
    }

    public void initAnalyticsContext() {
        initAnalyticsContext(true);
    }

    /**
     * The activity's analytics context is shared only when fromActivity is true and the host is a
     * BaseActivity; otherwise the module-wide context is used.
     */
    public void initAnalyticsContext(boolean fromActivity) {
        if (fromActivity && (activity instanceof BaseActivity)) {
            analyticsContext = ((BaseActivity) activity).getAnalyticsContext();
        } else {
            analyticsContext = AnalyticsModule.analytics();
        }
    }

    @Override
    public View getRootView() {
        return getView();
    }

    @Override
    public void onDetach() {
        // Clearing the reference stops the fragment from holding the activity after detach.
        activity = null;
        super.onDetach();
    }

    public AnalyticsContext getAnalyticsContext() {
        return analyticsContext;
    }

    public void disableDim() {
        dimDialog = false;
    }
}
