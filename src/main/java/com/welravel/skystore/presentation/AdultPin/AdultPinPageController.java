/*
 * Drives the adult PIN page in two modes, PIN validation and PIN set or change, picked by the
 * destination-page intent extra. The two static builders create the launching intents.
 * onDisplayInitialScreen registers a local broadcast receiver and shows the matching screen.
 * Screen events reach this controller through the CTA dispatcher installed in
 * onSetupCTADispatcher, and each one starts an async service transaction on the ServicesProxy. The
 * success and error callbacks cast the page's current screen to the screen type the destination
 * extra implies, so that extra must stay the same for the page's whole life. Every cancel path
 * goes through sendCancelBroadcastAndFinish.
 */
package com.welravel.skystore.presentation.AdultPin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.task.AdultPinSyncTask;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerTokenContentResponse;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionConfirmResponse;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.presentation.AdultPin.services.PostValidateAdultPinService;
import com.welravel.skystore.presentation.TransactPin.services.PostForgottenPinService;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.services.PutSetPinAdultService;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.ThreadUtils;

public class AdultPinPageController extends PageController<AdultPinPage> {

    /**
     * Keys for the intent extras. A destination value equal to ADULT_PIN_SET, ignoring case,
     * selects the set flow, and any other value selects validation.
     */
    private static final String PARAM_RATING_ID = "ratingID";
    private static final String PARAM_IS_PLAYER_RESTART = "isPlayerRestart";
    private static final String PARAM_DESTINATION_PAGE = "destinationPage";
    private static final String ADULT_PIN_SET = "adultPinSet";
    private static final String PARAM_ADULT_PIN_VO = "adultPinVO";
    /**
     * Codes handed to setResult just before finishing: success after the server accepts a new PIN,
     * failed after a set error other than a 400 response.
     */
    private static final int RESULT_CODE_SUCCESS = 163;
    private static final int RESULT_CODE_FAILED = 125;

    /**
     * Local broadcast actions. FINISH_ACTIVITY and FINISH_ACTIVITY_SUCCESS are registered on this
     * page, and ADULT_PIN_CANCEL is sent each time the page is cancelled.
     */
    public static final String FINISH_ACTIVITY = "finishActivity.action";
    public static final String ADULT_PIN_VALIDATE = "adultPinValidation.action";
    public static final String FINISH_ACTIVITY_SUCCESS = "finishActivity.success";
    public static final String ADULT_PIN_CHECK_SUCCESS = "adultPinCheck.success";
    public static final String ADULT_PIN_CANCEL = "adultPinCancel.action";

    /**
     * Read from the intent when the first screen is shown. When it is true, pausing the page
     * cancels it, and the flag is also passed to the validate screen on each result.
     */
    private boolean isPlayerRestart = false;

    /**
     * Only FINISH_ACTIVITY finishes the page. FINISH_ACTIVITY_SUCCESS is registered too, but it
     * matches no case in this switch, so nothing is done for it.
     */
    private BroadcastReceiver adultPinCheckListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case FINISH_ACTIVITY:
                    finish();
            }

        }
    };

    /**
     * Wires the navigation singleton, the page from this package's Module, and the shared platform
     * services proxy.
     */
    public AdultPinPageController() {
        this(NavigationController.getInstance(), Module.adultPinPage(),
                com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    public AdultPinPageController(
            NavigationController controller, AdultPinPage page, ServicesProxy proxy) {
        super(controller, page, proxy);
    }

    /**
     * Intent for the validation flow: it carries the rating ID and restart flag, but no PIN state
     * object.
     */
    public static Intent getNavigationIntent(
            Context context,
            String ratingID,
            String destinationPage,
            boolean isPlayerRestart) {
        Intent navIntent = new Intent(context, AdultPinPageController.class);
        navIntent.putExtra(PARAM_RATING_ID, ratingID);
        navIntent.putExtra(PARAM_DESTINATION_PAGE, destinationPage);
        navIntent.putExtra(PARAM_IS_PLAYER_RESTART, isPlayerRestart);
        return navIntent;
    }

    /**
     * Intent for the set flow. The restart flag is not put here, so it reads as false later.
     */
    public static Intent getNavigationIntent(
            Context context,
            ParentalPinStateVO parentalPinStateVO,
            String destinationPage) {
        Intent navIntent = new Intent(context, AdultPinPageController.class);
        navIntent.putExtra(PARAM_ADULT_PIN_VO, parentalPinStateVO);
        navIntent.putExtra(PARAM_DESTINATION_PAGE, destinationPage);
        return navIntent;
    }

    /**
     * The receiver is registered before any screen is shown. The destination extra must be
     * present, because equalsIgnoreCase is called on it directly.
     */
    @Override
    protected void onDisplayInitialScreen() {
        IntentFilter intentFilter = new IntentFilter(FINISH_ACTIVITY_SUCCESS);
        intentFilter.addAction(FINISH_ACTIVITY);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(adultPinCheckListener, intentFilter);
        String destinationPage = getIntent().getStringExtra(PARAM_DESTINATION_PAGE);
        isPlayerRestart = getIntent().getBooleanExtra(PARAM_IS_PLAYER_RESTART, false);
        if (destinationPage.equalsIgnoreCase(ADULT_PIN_SET)) {
            showAdultPinSet(this);
        } else {
            showAdultPinValidate(this);
        }
    }

    /**
     * Passes the rating ID from the intent to the validate screen and records the validate
     * analytics event.
     */
    private static void showAdultPinValidate(PageController<AdultPinPage> controller) {
        String ratingID = controller.getIntent().getStringExtra(PARAM_RATING_ID);
        controller.getPage().displayAdultPinValidateScreen(controller, ratingID);
        AdultPinAnalyticsModule.adultPinAnalytics().adultPinValidateAnalytics(controller);
    }

    /**
     * The set screen gets the PIN state object that was put in the intent by the second
     * getNavigationIntent.
     */
    private static void showAdultPinSet(PageController<AdultPinPage> controller) {
        ParentalPinStateVO parentalPinStateVO = controller.getIntent()
                .getParcelableExtra(PARAM_ADULT_PIN_VO);
        controller.getPage().displayAdultPinSetScreen(controller, parentalPinStateVO);
    }


    /**
     * Opens the locked-PIN error dialog as a separate activity, then cancels this page so that
     * callers get the cancel broadcast.
     */
    public void navigateToPinBlocked() {
        Intent intent = NavigationController.getSkyGenericDialogIntent(
                MainAppModule.mainApp().getApplicationContext(),
                MainAppModule.mainApp().getResources().getString(R.string.parentalPin_lockedTitle),
                MainAppModule.mainApp().getResources().getString(R.string.parentalPin_lockedError),
                AlertType.ERROR);
        startActivity(intent);
        sendCancelBroadcastAndFinish();
    }

    private void setResultCancelOrFailed() {
        setResult(RESULT_CODE_FAILED);
        finish();
    }

    private void setResultSuccess() {
        setResult(RESULT_CODE_SUCCESS);
        finish();
    }

    /**
     * The confirmation text is formatted with the stored user email, which falls back to an empty
     * string when none is saved.
     */
    private void handleForgottenPinSuccess() {
        String cTAString = getString(R.string.parentalPinRecoveryConfirmation,
                SkyPreferencesModule.skyPreferences().getString
                        ("user_email", ""));

        String cTAHeader = getString(R.string.forgotParentalPin);
        Intent infoDialogIntent = NavigationController.getSkyGenericDialogIntent(
                MainAppModule.mainApp().getApplicationContext(), cTAHeader, cTAString,
                AlertType.INFO);
        startActivity(infoDialogIntent);
        sendCancelBroadcastAndFinish();
    }

    /**
     * The error details are not used: any failure gets the same generic load-problem dialog, and
     * the page is then cancelled.
     */
    private void handleForgottenPinError(AdultPinPageController controller, VolleyError volleyError) {
        setGenericDialogBox();
    }

    private void setGenericDialogBox() {
        Intent intent = NavigationController.getSkyGenericDialogIntent(
                MainAppModule.mainApp().getApplicationContext(),
                getPageController().getString(R.string.problemLoadingPageMessage),
                getPageController().getString(R.string.problemLoadingPageDetail),
                AlertType.ERROR);
        startActivity(intent);
        sendCancelBroadcastAndFinish();
    }

    /**
     * When the recover URL is null or empty, no request is made and nothing is shown.
     */
    public void navigateToForgottenPin() {
        String url = SkyUrlProviderModule.skyUrlProvider().adultPinRecover();
        if (!Strings.isNullOrEmpty(url)) {
            getPageController().getServicesProxy().doAsyncTransaction(new PostForgottenPinService(url),
                    (controller, v) -> handleForgottenPinSuccess(),
                    (controller, volleyError) -> handleForgottenPinError((AdultPinPageController) controller, volleyError));
        }
    }

    /**
     * In the set flow, a valid old PIN moves the set screen on to new-PIN entry. Otherwise the
     * validate screen is told the PIN passed.
     */
    private void handleAdultPinValidationSuccess(AdultPinPageController controller, ServerTokenContentResponse response) {
        if (getIntent().getStringExtra(PARAM_DESTINATION_PAGE)
                .equalsIgnoreCase(ADULT_PIN_SET)) {
            AdultPinSetScreen adultPinSetScreen = (AdultPinSetScreen) getPage().getCurrentScreen();
            adultPinSetScreen.onOldPinValidated();
            adultPinSetScreen.hideProgress();
        } else {
            ((AdultPinValidateScreen) getPage().getCurrentScreen())
                    .validatePin(true, controller, isPlayerRestart);
        }
    }

    /**
     * In the set flow, a rejected old PIN resets the set screen for another try. Otherwise the
     * validate screen is told the PIN failed.
     */
    private void handleAdultPinValidationError(AdultPinPageController controller, VolleyError volleyError) {
        if (getIntent().getStringExtra(PARAM_DESTINATION_PAGE)
                .equalsIgnoreCase(ADULT_PIN_SET)) {
            AdultPinSetScreen adultPinSetScreen = (AdultPinSetScreen) getPage().getCurrentScreen();
            adultPinSetScreen.showPinFailure();
            adultPinSetScreen.hideProgress();
        } else {
            ((AdultPinValidateScreen) getPage().getCurrentScreen())
                    .validatePin(false, getPageController(), isPlayerRestart);
        }
    }

    /**
     * The back button is re-enabled whatever the outcome. A response whose meta httpCode is 204 is
     * treated as a rejected PIN and the user can retry. Any other response, including one with no
     * meta, finishes the page with the success code.
     */
    private void handleAdultPinSetSuccess(AdultPinPageController controller, ServerTransactionConfirmResponse response) {
        AdultPinSetScreen adultPinSetScreen = (AdultPinSetScreen) getPage().getCurrentScreen();
        adultPinSetScreen.setBackButtonEnabled(true);
        adultPinSetScreen.hideProgress();
        adultPinSetScreen.setBackButtonEnabled(true);
        if ((response.getMeta() != null) && (response.getMeta().httpCode
                == 204)) {
            adultPinSetScreen.showPinFailure();
        } else {
            setResultSuccess();
        }
    }

    /**
     * A 400 response keeps the page open and resets the PIN entry for a retry. A missing network
     * response or any other status finishes the page with the failed code.
     */
    private void handleAdultPinSetError(AdultPinPageController controller, VolleyError volleyError) {
        AdultPinSetScreen adultPinSetScreen = (AdultPinSetScreen) getPage().getCurrentScreen();
        adultPinSetScreen.setBackButtonEnabled(true);
        adultPinSetScreen.hideProgress();
        if ((volleyError.networkResponse != null) && (volleyError.networkResponse.statusCode == 400)) {
            adultPinSetScreen.showPinFailure();
        } else {
            setResultCancelOrFailed();
        }
    }

    /**
     * The cancel broadcast is sent before the receiver is unregistered and the page is finished,
     * so listeners in other components hear of the cancel.
     */
    public void sendCancelBroadcastAndFinish() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(getPageController());
        broadcastManager.sendBroadcast(new Intent(ADULT_PIN_CANCEL));
        broadcastManager.unregisterReceiver(adultPinCheckListener);
        finish();
    }

    /**
     * Maps each screen event to a controller action. Screens reach the controller only through
     * this dispatcher.
     */
    @Override
    protected void onSetupCTADispatcher() {
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {

            @Override
            public void syncAdultPinService() {
                // The sync task is started in parallel and is not awaited.
                ThreadUtils.parallelExecute(AdultPinSyncTask.class);
            }

            @Override
            public void onPinBlocked() {
                navigateToPinBlocked();
            }

            @Override
            public void onForgottenPin() {
                navigateToForgottenPin();
            }

            @Override
            public void onValidatePin(String pin) {
                navigateToValidatePin(pin);
            }

            @Override
            public void onNavigateBack() {
                sendCancelBroadcastAndFinish();
            }

            @Override
            public void onSetNewPin(String oldPin, String newPin,
                    ParentalPinStateVO parentalPinStateVO) {
                navigateToNewPin(oldPin, newPin, parentalPinStateVO);
            }

        }));
    }

    private void navigateToValidatePin(String pin) {
        getPageController().getServicesProxy()
                .doAsyncTransaction(new PostValidateAdultPinService(pin),
                        (controller, response) -> handleAdultPinValidationSuccess((AdultPinPageController) controller,
                                response),
                        (controller, volleyError) -> handleAdultPinValidationError((AdultPinPageController) controller,
                                volleyError));
    }

    /**
     * The enabled flag and verification rate limit are taken from the PIN state object and sent
     * along with both PINs.
     */
    private void navigateToNewPin(String oldPin, String newPin,
            ParentalPinStateVO parentalPinStateVO) {
        getPageController().getServicesProxy()
                .doAsyncTransaction(new PutSetPinAdultService(oldPin, newPin,
                                parentalPinStateVO.isEnabled(),
                                parentalPinStateVO.getVerificationRateLimit()),
                        (controller, response) -> handleAdultPinSetSuccess((AdultPinPageController) controller, response),
                        (controller, volleyError) -> handleAdultPinSetError((AdultPinPageController) controller, volleyError));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adultPinCheckListener);
    }

    /**
     * In player-restart mode, leaving the page in any way that pauses it counts as a cancel.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isPlayerRestart) {
            sendCancelBroadcastAndFinish();
        }
    }

    /**
     * The cancel broadcast and finish happen before the default back handling runs.
     */
    @Override
    public void onBackPressed(){
        sendCancelBroadcastAndFinish();
        super.onBackPressed();
    }

}
