/*
 * Base for the app's full-screen fragments. On attach it records the activity and resolves from it
 * an action bar provider, a page controller and an action item click listener, using NO_OP objects
 * where the activity lacks the interface. Once the activity is created, it wires the click
 * listener to whichever action bar it can find. It also tracks whether state was saved since the
 * last resume, creates its analytics context lazily, and gives default handling for alert dialog
 * results.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.welravel.skystore.core.MainApp;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.presentation.common.controller.PageController;

public abstract class BaseFragment extends Fragment implements FragmentWrapper, AlertDialogResultListener, SkyActionBar.SkyActionBarProvider {

    private Activity activity;
    private AnalyticsContext analyticsContext;
    /**
     * True from onSaveInstanceState until the next onResume, so subclasses can tell when the state
     * is already saved.
     */
    protected boolean onSaveInstanceCalled;
    private SkyActionBar.SkyActionBarProvider skyActionBarProvider;
    /**
     * Kept as a second source of the action bar for when the provider gives none.
     */
    private PageController skyActionBarProviderPageController;
    private SkyActionBar.OnSkyActionItemClickListener skyActionItemClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        skyActionBarProvider = activity instanceof SkyActionBar.SkyActionBarProvider ?
                (SkyActionBar.SkyActionBarProvider) activity : SkyActionBar.SkyActionBarProvider.NO_OP;
        skyActionBarProviderPageController = activity instanceof PageController ?
                (PageController) activity : null;
        skyActionItemClickListener = activity instanceof SkyActionBar.OnSkyActionItemClickListener
                ? (SkyActionBar.OnSkyActionItemClickListener) activity : SkyActionBar.OnSkyActionItemClickListener.NO_OP;
    }

    @Override
    public void onResume() {
        super.onResume();
        onSaveInstanceCalled = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        onSaveInstanceCalled = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider's bar is used first. The page controller's bar is tried only when the
        // provider is NO_OP or has no bar, and neither branch wires anything when the listener is
        // NO_OP.
        if (!skyActionBarProvider.equals(SkyActionBar.SkyActionBarProvider.NO_OP)
                && !skyActionItemClickListener.equals(SkyActionBar.OnSkyActionItemClickListener.NO_OP)
                && getSkyActionBar() != null) {
            getSkyActionBar().setOnSkyActionItemClickListener(skyActionItemClickListener);
        } else if (skyActionBarProviderPageController != null && skyActionBarProviderPageController.tryGetSkyActionBar() != null
                && !skyActionItemClickListener.equals(SkyActionBar.OnSkyActionItemClickListener.NO_OP)) {
            skyActionBarProviderPageController.tryGetSkyActionBar().setOnSkyActionItemClickListener(skyActionItemClickListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destruction, the fragment is handed to the application's ref watcher for the
        // current activity.
        MainApp.getRefWatcher(getActivity()).watch(this);
    }

    /**
     * Returns false here; onAlertDialogResult calls it for result code 14, so subclasses override
     * it to act on that code.
     */
    protected boolean dispatch() {
        return false;
    }

    protected void finishActivity(int resultCode) {
        Activity activity = getActivityOverride();
        if (activity != null) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    protected void finishActivity() {
        Activity activity = getActivityOverride();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public Activity getActivityOverride() {
        // Falls back to getActivity() when no activity was recorded or it was cleared in onDetach.
        return (activity == null)? getActivity() : activity;
    }

    @Override
    public String getStringOverride(int id) {
        // Unlike getActivityOverride, this uses the recorded activity with no fallback, so the
        // fragment must be attached.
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

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    void initAnalyticsContext(){
        analyticsContext = AnalyticsModule.analytics();
    }

    public AnalyticsContext getAnalyticsContext(){
        // Created on first request, so after this check the field is never null.
        if(analyticsContext == null){
            initAnalyticsContext();
        }
        return analyticsContext;
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean dontAskAgain, Bundle extras) {
        // Codes other than 14 and 2 are ignored here, including 0 from a dialog whose cancel
        // counts as a dismiss.
        switch (resultCode){
            case 14:
                dispatch();
                break;
            // a cancelled dialog closes the screen
            case 2:
                finishActivity();
        }
    }

    @Override
    public View getRootView() {
        // Uses the recorded activity's window decor view, not the fragment's own view as
        // BaseDialogFragment does.
        return activity.getWindow().getDecorView();
    }

    @Override
    public SkyActionBar getSkyActionBar() {
        SkyActionBar skyActionBar = skyActionBarProvider.getSkyActionBar();
        // E.g. an activity that is a PageController, but whose provider gives null, still yields
        // the controller's bar.
        if(skyActionBar == null && skyActionBarProviderPageController != null){
            skyActionBar = skyActionBarProviderPageController.tryGetSkyActionBar();
        }
        return skyActionBar;
    }

    public SkyActionBar.OnSkyActionItemClickListener getSkyActionItemClickListener() {
        return skyActionItemClickListener;
    }
}
