/*
 * Controller that receives the environment list through its launch Intent and shows it on the
 * selection page. getNavigationIntent and onDisplayInitialScreen share the PARAM_ENVIRONMENTS key
 * for this hand-off. When the user confirms an environment and shop, the dispatcher stores them
 * through EnvironmentHelper, finishes the page and restarts the whole process, so the choice takes
 * effect from a cold start.
 */
package com.welravel.skystore.core.phenix.devtools.envselection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;

import java.util.ArrayList;

public class EnvironmentSelectionPageController extends PageController<EnvironmentSelectionPage> {

    private static final String PARAM_ENVIRONMENTS = "paramsEnvironments";
    private static final String TAG = EnvironmentSelectionPageController.class.getSimpleName();


    public static Intent getNavigationIntent(Context context, ArrayList<Environment> environments) {
        Intent intent = new Intent(context, EnvironmentSelectionPageController.class);
        intent.putParcelableArrayListExtra(PARAM_ENVIRONMENTS, environments);
        return intent;
    }

    public EnvironmentSelectionPageController(NavigationController navigationController,
                                       EnvironmentSelectionPage page,
                                       ServicesProxy proxy) {
        super(navigationController, page, proxy);
    }

    /**
     * The no-argument form wires in the default navigation controller, page and platform proxy
     * taken from the modules.
     */
    public EnvironmentSelectionPageController() {
        this(NavigationController.getInstance(),
                com.welravel.skystore.core.phenix.devtools.Module.environmentSelectionPage(),
                com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    @Override
    protected void onDisplayInitialScreen() {
        // Reads the list stored by getNavigationIntent under the same key.
        ArrayList<Environment> environments = getIntent()
                .getParcelableArrayListExtra(PARAM_ENVIRONMENTS);
        getPage().displayEnvironmentList(getPageController(), environments);
    }

    @Override
    protected void onSetupCTADispatcher() {
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance((environment, shop) -> {
            // Stored before finish and restart because restartApp ends the process, and no code
            // after it runs.
            EnvironmentHelper.setEnvironment(environment, shop);
            finish();
            restartApp();
        }));
    }

    private void restartApp() {
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        // FLAG_CANCEL_CURRENT replaces any earlier pending launch intent with this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                ApplicationModule.application(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm is due at once, so the launch intent fires after the process exits below and
        // starts the app afresh.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
        System.exit(0);
    }
}
