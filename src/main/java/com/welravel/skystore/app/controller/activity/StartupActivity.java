/*
 * Runs the launch screen: it fades in the logo, makes sure an environment is chosen, boots
 * navigation, and may show a startup modal and an OS-version popup before leaving for a deep link,
 * the next page or browse. Four boolean flags are the shared state; the animation listener, boot
 * callbacks, onActivityResult and onAlertDialogResult each set one and then call
 * doStartupSequence. onCreate must run first, since it sets up the dialog helper and tracker that
 * onStart and the popup use.
 */
package com.welravel.skystore.app.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.app.R;
import com.welravel.skystore.app.controller.presenter.StartupPresenter;
import com.welravel.skystore.app.controller.view.StartupView;
import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.controller.DeepLinkHandler;
import com.welravel.skystore.core.controller.ModalController;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.activity.BaseActivity;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.controller.medialets.MedialetsTracker;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.DeepLinkModule;
import com.welravel.skystore.core.module.controller.DynamicLabelsModule;
import com.welravel.skystore.core.module.controller.InitialModalControllerModuleKt;
import com.welravel.skystore.core.module.controller.medialets.MedialetsTrackerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.models.platform.content.StartupMessageModel;
import com.welravel.skystore.support.features.FeatureSet;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StartupActivity extends BaseActivity implements Animation.AnimationListener,
        StartupView, AlertDialogResultListener {

    private static final String TAG = StartupActivity.class.getName();

    /**
     * doStartupSequence goes ahead only once all four flags are true, and only once, as it finishes
     * the activity. Each callback sets its own flag before calling it.
     */
    private boolean bootSequenceFinished = false;
    /**
     * Set only by onAnimationEnd once the logo fade completes.
     */
    private boolean animationFinished = false;
    /**
     * True once the OS-version gate is passed: preference already set, environment not matching,
     * popup not needed, or popup answered.
     */
    private boolean versionUpdateShown = false;
    /**
     * Set when no startup modal is needed, or after the modal returns in onActivityResult.
     */
    private boolean startupModalDismissed = false;

    /**
     * Receives this activity as its view, so navigateToLandingPage and navigateToBrowse are called
     * back from it.
     */
    private StartupPresenter presenter = new StartupPresenter(this, AccountManagerModule.skyAccountManager());
    /**
     * Tried in list order by isDeepLinkHandled; the first one that handles the intent wins.
     */
    private final List<DeepLinkHandler> deepLinkHandlers = DeepLinkModule.deepLinkHandler();
    private final ModalController modalController = InitialModalControllerModuleKt.skyInitialModalController();
    /**
     * Replaced on each registerLogoutReceiver call; listens only to in-process local broadcasts.
     */
    private BroadcastReceiver logoutReceiver;

    private MedialetsTracker medialetsTracker;
    private DialogHelper dialogHelper;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets doStartupSequence, through getIntent, test the latest
        // deep link instead of the launch one.
        setIntent(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        Animation fadeAnimation = AnimationModule.logoFadeIn();
        medialetsTracker = MedialetsTrackerModule.medialetsWebViewTracker();
        dialogHelper = DialogHelperModule.skyDialogHelper();
        // Initialized with this activity before any popup can be shown from a boot callback.
        dialogHelper.initialize(this);

        View logoImage = findViewById(R.id.img_launch_logo);
        // The listener is attached before the animation starts, so the fade's end reaches
        // onAnimationEnd and sets animationFinished.
        fadeAnimation.setAnimationListener(this);
        logoImage.startAnimation(fadeAnimation);

        String notification_manager_download_channel_name = getString(R.string.notification_manager_download_channel_name);
        String notification_manager_download_channel_description = getString(R.string.notification_manager_download_channel_description);
        String download_channel_id = getString(R.string.download_channel_id);

        // Registers the download notification channel with the localized name, description and id
        // read just above.
        MainAppModule.mainApp().createNotificationChannel(notification_manager_download_channel_name,
                notification_manager_download_channel_description, download_channel_id);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Records an analytics state with section "appStartup" on every start, not only the first.
        getAnalyticsContext().newContext().put(AnalyticDataKey.SECTION_0, "appStartup").trackState();

        medialetsTracker.onAppLaunch(this);

        // With no environment chosen, a default is tried; if none can be set, the environment
        // picker opens and this activity finishes before any boot request, so no startup flag is
        // set here.
        if (!EnvironmentHelper.isEnvironmentSelected()) {
            if (!EnvironmentHelper.setDefaultEnvironment(this)) {
                if (!EnvironmentHelper.isEnvironmentSelected()) {
                    startActivity(NavigationController.getEnvironmentSelectionIntent(this, EnvironmentHelper.getEnvironmentsList(this)));
                    overridePendingTransition(0, 0);
                    finish();
                    return;
                }
            } else {
                DynamicLabelsModule.dynamicLabelsChecker().readFile();
                bootRequest();
            }
        } else {
            DynamicLabelsModule.dynamicLabelsChecker().readFile();
            bootRequest();
        }

        Environment environment = EnvironmentHelper.getActiveEnvironment(MainAppModule.mainApp());

        // The OS-version gate counts as passed when the stored preference is true or the active
        // environment's text lacks "UK"; for example a stored true skips bootRequestOS entirely.
        if (SkyPreferencesModule.skyPreferences().getBoolean("os_version_update") || !environment.toString().contains("UK")) {
            versionUpdateShown = true;
        } else {
            bootRequestOS();
        }
    }

    private void bootRequestOS() {
        // A second boot request whose callback either shows the popup, leaving versionUpdateShown
        // false, or marks the gate passed and retries the sequence.
        NavigationController.getInstance().bootAndNavigation(entitlement -> {
            if (NavigationController.getInstance().showOrHideOsVersionPopUp())
                showOsVersionPopupIfNeeded();
            else {
                versionUpdateShown = true;
                doStartupSequence();
            }
        });
    }

    public void showOsVersionPopupIfNeeded() {

        List<DialogButtonVO> buttonVOList = new ArrayList<>();
        Resources resources = MainAppModule.mainAppContext().getResources();

        buttonVOList.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).label(resources.getString(R.string.txtOk)).resultCode(80).build());
        buttonVOList.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).label(resources.getString(R.string.neverShow)).resultCode(81).build());

        // Until a result with the OS-version request code reaches onAlertDialogResult,
        // versionUpdateShown stays false and the sequence waits.
        dialogHelper.showOsVersionDecommissioning();
    }

    /**
     * Initiates a boot request to Navigation.
     */

    private void bootRequest() {

        // The modal check runs before doStartupSequence, so startupModalDismissed is already
        // decided when the flags are tested.
        NavigationController.getInstance().bootAndNavigation(entitlement -> {
            bootSequenceFinished = true;
            showInitialModalIfNeeded();
            doStartupSequence();
        });
    }

    /**
     * Once booting, the startup animation, the startup modal and the OS version check are done,
     * handles a deep link or navigates to the next page, then finishes.
     */
    private synchronized void doStartupSequence() {
        Log.i(TAG, String.format("doStartupSequence(bootSequenceFinished:%s)(animationFinished:%s)",
                bootSequenceFinished, animationFinished));

        // A finishing activity ignores late callbacks; any unset flag returns early, so only the
        // last callback to set its flag gets past this check.
        if (isFinishing() || !bootSequenceFinished || !animationFinished || startupModalDismissed != true || !versionUpdateShown) {
            return;
        }

        // Cast support is initialized only when the navigation feature set includes that feature.
        if ((NavigationController.getInstance().getAppFeatureSet().contains(FeatureSet.CHROMECAST.getValue()))) {
            MainChromeCastApp.getInstance().init(MainAppModule.mainApp());
        }

        // A handled deep link replaces normal navigation; otherwise the presenter picks the next
        // page when acting as player, else browse opens.
        if (!isDeepLinkHandled(getIntent())) {

            if (NavigationController.getInstance().isActAsPlayer() && versionUpdateShown)
                presenter.navigateToNextPage();
            else {
                startActivity(BrowseActivity.getBrowseIntent(StartupActivity.this));
                overridePendingTransition(0, 0);
            }
        }

        // Finishes in every case that reaches here, including a handled deep link.
        finish();
    }

    @Override
    public void navigateToLandingPage() {

        try {
            Intent i = NavigationController.getLandingSignInIntent(this);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            // The receiver is registered only after a successful start, not in the error branch.
            registerLogoutReceiver();
        } catch (RuntimeException e) {

            // Any RuntimeException from building or starting the landing intent falls back to a
            // generic fatal-error dialog.
            Log.e(TAG, "Cannot navigate to landing page: no landing page endpoint retrieved from " +
                    "navigation.");
            startActivity(NavigationController.getSkyGenericDialogIntent(this,
                    getString(R.string.errorCannotConnectToSkystore),
                    getString(R.string.genericErrorFatal),
                    AlertType.ERROR));
        }
    }

    @Override
    public void navigateToBrowse() {

        startActivity(NavigationController.getBrowseIntent(this, ContentType.MyLibrary));
        registerLogoutReceiver();
    }

    /**
     * Starts watching for sign-out broadcasts. When one arrives, navigates to the next page.
     */
    private void registerLogoutReceiver() {

        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if ("signOut.action".equals(intent.getAction())) {
                    // A sign-out sends the user back through the presenter's next-page choice.
                    presenter.navigateToNextPage();
                }
            }
        };
        IntentFilter logoutFilter = new IntentFilter("signOut.action");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(logoutReceiver, logoutFilter);
    }

    private void showInitialModalIfNeeded() {
        StartupMessageModel startupMessageModel = NavigationController.getInstance().getStartupMessage();
        // The modal shows only if the controller wants it and it was not already dismissed;
        // otherwise the flag is set at once so the sequence is not held up.
        if (modalController.shouldShowModal(startupMessageModel)
                && startupModalDismissed == false) {
            Intent intent = modalController.buildModal(startupMessageModel);
            startActivityForResult(intent, RequestCodes.INITIAL_MODAL);
        } else {
            startupModalDismissed = true;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        animationFinished = true;
        doStartupSequence();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    protected boolean isDeepLinkHandled(Intent intent) {
        boolean isDeepLinkHandled = false;
        // Null handlers are skipped; an empty list gives false.
        for (DeepLinkHandler deepLinkHandler : deepLinkHandlers) {
            if (deepLinkHandler != null && deepLinkHandler.handleDeepLink(this, intent)) {
                isDeepLinkHandled = true;
                break;
            }
        }
        Log.i(TAG, String.format("isDeepLinkHandled : %s", isDeepLinkHandled));
        return isDeepLinkHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.INITIAL_MODAL) {
            startupModalDismissed = true;
            // The current startup message's id is reported to the modal controller as dismissed;
            // any result code, even a cancel, counts as dismissal.
            String messageId = NavigationController.getInstance().getStartupMessage().getId();
            modalController.updateModalsDismissed(messageId);
            doStartupSequence();
        }
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean userDismissed,
                                    Bundle bundle) {
        if (requestCode == RequestCodes.OS_VERSION_UPDATE_REQUEST_CODE) {
            // Result code 81 stores true, so the next onStart skips the popup; any other result
            // stores false and the popup can return, but both let startup continue.
            if (resultCode == 81) {
                versionUpdateShown = true;
                SkyPreferencesModule.skyPreferences().addOrUpdateBoolean("os_version_update", true);
                doStartupSequence();
            } else {
                versionUpdateShown = true;
                SkyPreferencesModule.skyPreferences().addOrUpdateBoolean("os_version_update", false);
                doStartupSequence();
            }
        }
    }
}
