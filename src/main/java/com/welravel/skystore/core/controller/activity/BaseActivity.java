/*
 * Base for the app's activities. It keeps a flag saying whether fragment transactions may be
 * committed: onCreate, onStart and onResume turn it on, and onPause, onStop, onSaveInstanceState
 * and onDestroy turn it off; canCommitTransaction reports it. It also starts and pauses lifecycle
 * data collection around resume and pause, and lazily caches an analytics context and the action
 * bar view. Resources come from the application object, and a helper opens a sign-in error dialog.
 */
package com.welravel.skystore.core.controller.activity;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.mobile.Config;
import com.welravel.skystore.core.MainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.player.module.ApplicationModule;

import java.util.ArrayList;

/** Base Activity */
public abstract class BaseActivity extends AppCompatActivity
        implements SkyActionBar.SkyActionBarProvider, ActivityLifecycleHelper {

    private final MainApp mainApp = MainAppModule.mainApp();
    private AnalyticsContext analyticsContext;
    private SkyActionBar skyActionBar;
    private boolean canCommitTransaction;

    /**
     * Synchronized so that concurrent first calls create only one context; every later call
     * returns the cached instance.
     */
    public synchronized AnalyticsContext getAnalyticsContext() {
        if (this.analyticsContext == null) {
            this.analyticsContext = AnalyticsModule.analytics();
        }
        return this.analyticsContext;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainApp.requestOrientation(this);
        canCommitTransaction = true;
    }

    @Override protected void onStart() {
        super.onStart();
        canCommitTransaction = true;
    }

    @Override protected void onResume() {
        super.onResume();
        Config.collectLifecycleData();
        // Set after super.onResume, so commits stay disallowed until the superclass has finished
        // resuming.
        canCommitTransaction = true;
    }

    @Override protected void onPause() {
        // Cleared before super.onPause so that any code run during the superclass pause already
        // sees commits as disallowed.
        canCommitTransaction = false;
        Config.pauseCollectingLifecycleData();
        super.onPause();
    }

    @Override protected void onStop() {
        canCommitTransaction = false;
        super.onStop();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        canCommitTransaction = false; // Prevent commit-after-onSaveInstanceState errors
        super.onSaveInstanceState(outState);
    }

    @Override protected void onDestroy() {
        canCommitTransaction = false;
        super.onDestroy();
    }

    @Override public SkyActionBar getSkyActionBar() {
        if (this.skyActionBar == null) {
            // The lookup is cached only when it finds a view. If this runs before a layout holding
            // R.id.action_bar is set, null is returned and the next call searches again.
            this.skyActionBar = (SkyActionBar) findViewById(R.id.action_bar);
        }
        return this.skyActionBar;
    }

    @Override public boolean canCommitTransaction() {
        return this.canCommitTransaction;
    }

    @Override public boolean onSearchRequested() {
        // Reports the search request as handled without calling the default implementation, so no
        // search UI is started from here.
        return true;
    }

    @Override public Resources getResources() {
        // Every resource lookup through this activity uses the resources of the object
        // ApplicationModule.application() returns, not the activity's own.
        return ApplicationModule.application().getResources();
    }

    public void showGenericErrorBoxSignIn(String message) {
        ArrayList<DialogButtonVO> dialogButtonVOs = new ArrayList<>();
        // A single primary retry button; its result code 14 comes back as the dialog's result.
        dialogButtonVOs.add(
                DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(14)
                              .label(getString(R.string.errorRetry)).build());

        // Request code 1042 identifies this dialog's result in onActivityResult.
        startActivityForResult(
                NavigationController.getSkyGenericDialogIntent(this, getString(R.string.signInErrorHeader),
                        message, AlertType.ERROR, dialogButtonVOs, 0), 1042);
    }
}
