/*
 * Android activity controller that runs the transaction PIN flow in one of two modes, chosen by
 * the destination-page extra: setting or changing a PIN, or validating a PIN. Callers build the
 * launching intent with one of the two static builders, and onDisplayInitialScreen reads the
 * extras back and asks the page to show the matching screen. The CTA dispatcher wired in
 * onSetupCTADispatcher turns screen events into asynchronous service calls through the services
 * proxy. Their success and error callbacks either update the current screen or finish the activity
 * with a result. When validation succeeds, the token and the forwarded payment, address and
 * marketing extras are returned in an OK result intent.
 */
package com.welravel.skystore.presentation.TransactPin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.core.model.vo.server.ServerMetaOnlyResponse;
import com.welravel.skystore.core.model.vo.server.ServerResponse;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerTokenContentResponse;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.presentation.TransactPin.services.PostForgottenPinService;
import com.welravel.skystore.presentation.TransactPin.services.PostValidatePinService;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.services.PutSetPinService;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class TransactPinPageController extends PageController<TransactPinPage> {

    /**
     * The public keys are used both in the launching intent and in the OK result intent that the
     * caller reads back; the token key is written only into the result.
     */
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_USER_ADDRESSES = "userAddresses";
    public static final String PARAM_DELIVERY_ADDRESSES = "deliveryAddresses";
    public static final String PARAM_PAYMENT_OPTION = "paymentOption";
    public static final String PARAM_MARKETING_PENDING_ACTION_LINK = "marketingPendingAction";
    public static final String PARAM_MARKETING_IS_CHECK = "marketingIsCheck";
    /**
     * Destination-page value that selects the set/change mode when compared case-insensitively;
     * any other value selects validation.
     */
    private static final String TRANSACT_PIN_SET = "transactPinSet";

    private static final String PARAM_VALIDATE_PIN_URL = "validatePinUrl";
    private static final String PARAM_TRANSACT_PIN_VO = "transactPinVO";
    private static final String PARAM_SLUG = "slug";
    private static final String PARAM_ASSET_TYPE = "assetType";
    private static final String PARAM_CATALOG_SECTION_TYPE = "catalogSectionType";
    private static final String PARAM_DESTINATION_PAGE = "destinationPage";
    private static final String PARAM_SELECTED_OFFER = "selectedOfferLabelsParameter";
    /**
     * Error type compared case-insensitively against a parsed 400 body to detect that no attempts
     * remain, which ends the flow with the blocked dialog.
     */
    private static final String TRANSACT_PIN_ERROR_TYPE = "/api/v2/errors/types/pin-max-attempts-reached";

    /**
     * Custom result codes: success of the set request, and back navigation in either mode;
     * successful validation returns Activity.RESULT_OK instead.
     */
    private static final int RESULT_CODE_SUCCESS = 163;
    private static final int RESULT_CODE_FAILED = 125;

    /**
     * Builds the intent for validation mode. Asset type, section type and slug feed only
     * analytics. Payment option, addresses, pending action and marketing flag are passed through
     * unchanged to the OK result. destinationPage must be non-null because onDisplayInitialScreen
     * calls equalsIgnoreCase on it.
     */
    public static Intent getNavigationIntent(Context context, String validatePinUrl, String playableSlug, AssetType assetType, CatalogSectionType catalogSectionType,
                                             PaymentOption paymentOption, UserAddressesContent userAddresses, DeliveryAddressInfo deliveryAddressName,
                                             String ctaPendingAction, OfferModel offer,
                                             boolean marketingIsCheck, String destinationPage) {

        Log.v(TransactPinPageController.class.getSimpleName(), "Navigating to TransactPinPageController");

        Intent intent = new Intent(context, TransactPinPageController.class);
        intent.putExtra(PARAM_VALIDATE_PIN_URL, validatePinUrl);
        intent.putExtra(PARAM_SLUG, playableSlug);
        intent.putExtra(PARAM_ASSET_TYPE, assetType);
        intent.putExtra(PARAM_CATALOG_SECTION_TYPE, catalogSectionType);
        intent.putExtra(PARAM_PAYMENT_OPTION, paymentOption);
        intent.putExtra(PARAM_USER_ADDRESSES, userAddresses);
        intent.putExtra(PARAM_DELIVERY_ADDRESSES, deliveryAddressName);
        intent.putExtra(PARAM_MARKETING_PENDING_ACTION_LINK, ctaPendingAction);
        intent.putExtra(PARAM_SELECTED_OFFER, offer);
        intent.putExtra(PARAM_MARKETING_IS_CHECK, marketingIsCheck);
        intent.putExtra(PARAM_DESTINATION_PAGE, destinationPage);

        return intent;
    }

    /**
     * Builds the intent for set/change mode; destinationPage must match TRANSACT_PIN_SET, ignoring
     * case, for the set screen to be shown, and the state object is read back by
     * showTransactSetPin.
     */
    public static Intent getNavigationIntentSetPin(Context context, TransactPinStateVO transactPinStateVO, String destinationPage) {
        Intent intent = new Intent(context, TransactPinPageController.class);
        intent.putExtra(PARAM_TRANSACT_PIN_VO, transactPinStateVO);
        intent.putExtra(PARAM_DESTINATION_PAGE, destinationPage);

        return intent;
    }

    @Override
    protected void onDisplayInitialScreen() {
        // The result handlers repeat this same test to learn which screen is current, so the extra
        // must stay the same for the life of the activity.
        if (getIntent().getStringExtra(PARAM_DESTINATION_PAGE).equalsIgnoreCase(TRANSACT_PIN_SET)) {
            showTransactSetPin(this);
        } else {
            showTransactPinValidate(this);
        }
    }

    public TransactPinPageController(NavigationController navController, TransactPinPage pageLayout, ServicesProxy servicesProxy) {
        super(navController, pageLayout, servicesProxy);
    }

    /**
     * No-argument constructor for when the system creates the activity; it takes its collaborators
     * from the static module accessors.
     */
    public TransactPinPageController() {
        this(NavigationController.getInstance(), Module.transactPinPage(), com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    /**
     * Hands the page the URL provider and the state object stored by getNavigationIntentSetPin.
     */
    private static void showTransactSetPin(final PageController<TransactPinPage> controller) {

        controller.getPage().displayTransactPinSet(controller, SkyUrlProviderModule.skyUrlProvider(), (TransactPinStateVO) controller.getIntent().getParcelableExtra(PARAM_TRANSACT_PIN_VO));
    }

    private static void showTransactPinValidate(final PageController<TransactPinPage> controller) {

        controller.getPage().displayTransactPinValidate(controller, controller.getIntent().getStringExtra(PARAM_VALIDATE_PIN_URL),
                controller.getIntent().getParcelableExtra(PARAM_PAYMENT_OPTION),
                controller.getIntent().getParcelableExtra(PARAM_USER_ADDRESSES),
                controller.getIntent().getParcelableExtra(PARAM_DELIVERY_ADDRESSES),
                controller.getIntent().getStringExtra(PARAM_MARKETING_PENDING_ACTION_LINK),
                controller.getIntent().getParcelableExtra(PARAM_SELECTED_OFFER),
                controller.getIntent().getBooleanExtra(PARAM_MARKETING_IS_CHECK, false));

        // Analytics are reported once the validation screen is shown, using the three extras that
        // are not passed to the screen.
        TransactPinAnalyticsModule.transactPinAnalytics().transactPinValidateAnalytics(controller,
                (AssetType) controller.getIntent().getSerializableExtra(PARAM_ASSET_TYPE),
                (CatalogSectionType) controller.getIntent().getSerializableExtra(PARAM_CATALOG_SECTION_TYPE),
                controller.getIntent().getStringExtra(PARAM_SLUG));
    }

    /**
     * Callback for the set request. It re-enables back first, then a meta HTTP code of 204 puts
     * the screen into its failure state. Any other response, including one without meta, finishes
     * with RESULT_CODE_SUCCESS.
     */
    private void handleTransactPinSetSuccess(TransactPinPageController pageController, ServerMetaOnlyResponse response) {
        TransactPinSetScreen screen = (TransactPinSetScreen) getPage().getCurrentScreen();
        screen.setBackButtonEnabled(true);
        if (response.getMeta() != null && response.getMeta().httpCode == 204) {
            screen.showPinFailure(this);
        } else {
            setResultSuccess();
        }

    }

    /**
     * Any error from the set request resets the set screen through showPinFailure, which also
     * clears both stored PINs.
     */
    private void handleTransactPinSerError(TransactPinPageController pageController, VolleyError error) {
        TransactPinSetScreen screen = (TransactPinSetScreen) getPage().getCurrentScreen();
        screen.showPinFailure(getPageController());
    }

    /**
     * In set mode this answers the current-PIN check made during Update: a token moves the screen
     * on to new-PIN entry and hides the forgot link. In validation mode a token finishes with an
     * OK result. With no content or no token, both modes mark the PIN invalid and keep the screen
     * open.
     */
    private void handleTransactionPinSuccess(final TransactPinPageController pageController, final ServerTokenContentResponse response) {
        if (getIntent().getStringExtra(PARAM_DESTINATION_PAGE).equalsIgnoreCase(TRANSACT_PIN_SET)) {
            final TransactPinSetScreen screen = (TransactPinSetScreen) getPage().getCurrentScreen();
            screen.setBackButtonEnabled(true);
            screen.hideProgress();
            if (response.getContent() != null && response.getContent().getToken() != null) {
                screen.reset(pageController.getString(R.string.enterNewPin));
                screen.hideForgotPin();
            } else {
                screen.onInvalidPin();
            }

        } else {
            final TransactPinValidateScreen screen = (TransactPinValidateScreen) getPage().getCurrentScreen();
            screen.setBackButtonEnabled(true);
            screen.hideProgress();
            if (response.getContent() != null && response.getContent().getToken() != null) {
                finishWithResult(response.getContent().getToken(),
                        (PaymentOption) pageController.getIntent().getParcelableExtra(PARAM_PAYMENT_OPTION),
                        (UserAddressesContent) pageController.getIntent().getParcelableExtra(PARAM_USER_ADDRESSES),
                        (DeliveryAddressInfo) pageController.getIntent().getParcelableExtra(PARAM_DELIVERY_ADDRESSES),
                        pageController.getIntent().getStringExtra(PARAM_MARKETING_PENDING_ACTION_LINK),
                        pageController.getIntent().getBooleanExtra(PARAM_MARKETING_IS_CHECK, false));
            } else {
                screen.onInvalidPin();
            }

        }
    }

    /**
     * Returns the token together with the extras received at launch, so the caller gets back the
     * same payment, address and marketing values it passed in.
     */
    private void finishWithResult(String token, PaymentOption paymentOption, UserAddressesContent userAddresses, DeliveryAddressInfo deliveryAddressName,
                                  String ctaPendingAction, boolean marketingIsCheck) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(PARAM_DELIVERY_ADDRESSES, deliveryAddressName);
        resultIntent.putExtra(PARAM_USER_ADDRESSES, userAddresses);
        resultIntent.putExtra(PARAM_PAYMENT_OPTION, paymentOption);
        resultIntent.putExtra(PARAM_TOKEN, token);
        resultIntent.putExtra(PARAM_MARKETING_PENDING_ACTION_LINK, ctaPendingAction);
        resultIntent.putExtra(PARAM_MARKETING_IS_CHECK, marketingIsCheck);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Back navigation in both modes goes here, so a cancel and a failure share RESULT_CODE_FAILED.
     */
    private void setResultCancelOrFailed() {
        setResult(RESULT_CODE_FAILED);
        finish();
    }

    private void setResultSuccess() {
        setResult(RESULT_CODE_SUCCESS);
        finish();
    }

    /**
     * Set flow: any error resets the screen for its state. Validate flow: a parsed response body
     * goes to the attempts-aware handler; with no body, or a body that fails to parse, the status
     * code alone decides.
     */
    @SuppressWarnings("ConstantConditions")
    private void handleTransactionPinError(TransactPinPageController pageController, VolleyError error) {
        if (getIntent().getStringExtra(PARAM_DESTINATION_PAGE).equalsIgnoreCase(TRANSACT_PIN_SET)) {
            TransactPinSetScreen screen = (TransactPinSetScreen) getPage().getCurrentScreen();
            screen.showPinFailure(getPageController());
        } else {
            final TransactPinValidateScreen currentScreen = (TransactPinValidateScreen) getPage().getCurrentScreen();
            currentScreen.setBackButtonEnabled(true);
            currentScreen.hideProgress();
            // Without a network response there is no status code, so the fallback below ends in
            // the generic dialog.
            if (error.networkResponse != null) {
                ObjectMapper objectMapper;
                objectMapper = new ObjectMapper();
                ServerResponse serverResponses = null;
                try {
                    // Jackson maps the raw error body; a malformed body throws IOException and
                    // drops to status-only handling.
                    serverResponses = objectMapper.readValue(error.networkResponse.data, ServerResponse.class);
                    if (serverResponses != null) {
                        handleTransactPinErrorWithAttempts(error, serverResponses);

                    } else {
                        handleValidateTransactPinError(error);
                    }
                } catch (IOException e) {
                    Log.d("PARSE", "Failed to parse error data from server.");
                    handleValidateTransactPinError(error);
                }
            } else {
                handleValidateTransactPinError(error);
            }
        }

    }

    /**
     * Status-only fallback: HTTP 400 means a wrong PIN and keeps the screen open for another try;
     * anything else, including a missing response, shows the generic dialog and finishes.
     */
    private void handleValidateTransactPinError(VolleyError error) {
        final TransactPinValidateScreen currentScreen = (TransactPinValidateScreen) getPage().getCurrentScreen();
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            currentScreen.onInvalidPin();
        } else {
            setGenericDialogBox();
        }
    }

    /**
     * For a 400 with a parsed body, the checks run in order: a remaining-attempts count is shown
     * first, otherwise a type equal to TRANSACT_PIN_ERROR_TYPE blocks and finishes, otherwise a
     * plain failure message is shown. The body content must be non-null, and so must its type when
     * there is no attempt count. Non-400 statuses show the generic dialog.
     */
    private void handleTransactPinErrorWithAttempts(VolleyError error, ServerResponse serverResponses) {
        final TransactPinValidateScreen currentScreen = (TransactPinValidateScreen) getPage().getCurrentScreen();
        if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
            if (serverResponses.getContent().data != null && serverResponses.getContent().data.getAvailableAttempts() != null) {
                currentScreen.invalidPinAttempts(getPageController(), serverResponses.getContent().data.getAvailableAttempts());

            } else if (serverResponses.getContent().getType().equalsIgnoreCase(TRANSACT_PIN_ERROR_TYPE)) {
                pinBlocked();
                finish();
            } else {
                currentScreen.setPinFailedError();
            }
        } else {
            setGenericDialogBox();
        }

    }

    /**
     * Starts the error dialog as its own activity and closes this one; no setResult call is made
     * on this path.
     */
    private void setGenericDialogBox() {
        startActivity(NavigationController.getSkyGenericDialogIntent(MainAppModule.mainApp().getApplicationContext(),
                getPageController().getString(R.string.problemLoadingPageMessage),
                getPageController().getString(R.string.problemLoadingPageDetail), AlertType.ERROR));
        finish();
    }

    /**
     * Dialog texts come from the application resources; finishing here ends the flow once no
     * attempts remain.
     */
    private void pinBlocked() {
        startActivity(NavigationController.getSkyGenericDialogIntent(MainAppModule.mainApp().getApplicationContext(),
                MainAppModule.mainApp().getResources().getString(R.string.transactPinBlockedTitle),
                MainAppModule.mainApp().getResources().getString(R.string.transactPinBlockedMessage), AlertType.ERROR));
        finish();
    }

    /**
     * The confirmation message is formatted with the e-mail stored in preferences, and the
     * activity finishes after the dialog starts.
     */
    private void handleForgottenPinSuccess() {
        String dialogDetail = getString(R.string.paymentPinRecoveryConfirmation, SkyPreferencesModule.skyPreferences().getString("user_email", ""));
        String title = getString(R.string.forgotPaymentPin);
        startActivity(NavigationController.getSkyGenericDialogIntent(MainAppModule.mainApp().getApplicationContext(), title, dialogDetail, AlertType.INFO));
        finish();
    }

    /**
     * Any failure to request recovery ends in the generic error dialog.
     */
    private void handleForgottenPinError(TransactPinPageController pageController, VolleyError error) {
        setGenericDialogBox();
    }


    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onSetupCTADispatcher() {

        // Each screen event maps either to an async service call, whose lambdas cast the
        // controller back to this type, or, for back, straight to the failed result.
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {

            // Sends both PINs with the state object; results go to handleTransactPinSetSuccess or
            // handleTransactPinSerError.
            private void navigateToNewPin(String transactPinUrl, final String oldPin, String newPin, final TransactPinStateVO transactPinVO) {

                getPageController().getServicesProxy().doAsyncTransaction(new PutSetPinService(
                                oldPin,
                                newPin,
                                transactPinUrl,
                                transactPinVO),
                        (pageController, response) -> handleTransactPinSetSuccess((TransactPinPageController) pageController, response),
                        (pageController, error) -> handleTransactPinSerError((TransactPinPageController) pageController, error));
            }

            // Both modes share this call, which is why handleTransactionPinSuccess and
            // handleTransactionPinError branch on the destination page.
            private void navigateToValidatePin(String pin, String validatePinUrl) {

                getPageController().getServicesProxy().doAsyncTransaction(new PostValidatePinService(pin, validatePinUrl),
                        (pageController, response) -> handleTransactionPinSuccess((TransactPinPageController) pageController, response),
                        (pageController, error) -> handleTransactionPinError((TransactPinPageController) pageController, error));
            }

            // If the provider gives a null or empty recovery URL, the tap does nothing: no
            // request, dialog or finish.
            private void navigateToForgottenPin() {
                final String forgotPinUrl = SkyUrlProviderModule.skyUrlProvider().transactPinRecover();

                if (!Strings.isNullOrEmpty(forgotPinUrl)) {
                    getPageController().getServicesProxy().doAsyncTransaction(new PostForgottenPinService(forgotPinUrl),
                            (pageController, response) -> handleForgottenPinSuccess(),
                            (pageController, error) -> handleForgottenPinError((TransactPinPageController) pageController, error));
                }
            }

            @Override
            public void onForgottenPin() {
                navigateToForgottenPin();
            }

            @Override
            public void onValidatePin(String pin, String validatePinUrl) {
                navigateToValidatePin(pin, validatePinUrl);
            }

            @Override
            public void onNavigationBack() {
                setResultCancelOrFailed();
            }

            @Override
            public void onSetNewPin(String transactPinUrl, String oldPin, String newPin, TransactPinStateVO transactPinVO) {
                navigateToNewPin(transactPinUrl, oldPin, newPin, transactPinVO);

            }
        }));
    }
}
