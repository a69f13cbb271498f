/*
 * Shows the signed-in user's personal details and stored payment card, and launches the flows that
 * change them. onCreateView binds the views and reads an optional external payment link from the
 * "menuItem" argument, then calls loadContent. loadContent queues the user-info request and then
 * either shows an empty payment row or requests payment info. Responses go to showUserInfo and
 * showPaymentInfo; failures go to handleError or callbackPaymentInfoError, which choose between
 * the offline error page, the empty card layout and the card rows. Change actions start activities
 * for a result, and onActivityResult reloads on success or turns a failure code into a retry
 * dialog whose retry result re-enters onChangeMmpDetails.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.activity.WebExternalActivity;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.listener.OnChangeUserDetailsListener;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.GetPaymentInfo;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.PaymentInfoDto;
import com.welravel.skystore.core.model.vo.client.UserInfoVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.AuthenticationErrorHandlerModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.PaymentWrapperEndpoint;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.CreditCardDto;
import com.welravel.skystore.presentation.PendingActions.services.DoMppRequest;
import com.welravel.skystore.presentation.settings.SettingsAnalyticsModule;

import java.util.ArrayList;

public class UserInfoFragment extends BaseFragment implements OnContentLoadErrorListener, OnChangeUserDetailsListener, View.OnClickListener {

    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<UserInfoVO> userInfoRequestFactory;
    private final SkyUrlProvider skyUrlProvider;
    private final AuthenticationErrorHandler authenticationErrorHandler;
    private final NavigationController navigationController;
    private final Resources resources;
    private final SkyAccountManager skyAccountManager;
    private final DownloadsRepository downloadsRepository;

    //components
    private TextView firstName;
    private TextView familyName;
    private TextView email;
    private TextView username;
    private TextView endingIn;

    private TextView card;
    private TextView expiry;
    private View progressUserInfo;
    private View containerUserInfo;
    private TextView changeUserInfo;
    private TextView changeMmpInfo;
    private View cardRow;
    private View cardExpiryRow;

    /**
     * Set together with paymentInfoIsExternal in onCreateView. When the flag is true, loadContent
     * skips the payment request and onChangeMmpDetails opens this link instead of starting card
     * setup.
     */
    private String paymentInfoHref;
    private Boolean paymentInfoIsExternal = false;

    private View generalSpinner;
    private View container;
    private View contentError;
    private View prgPaymentInfo;
    private View containerPaymentPrgError;
    private View containerPaymentInfo;

    private TextView txtError;
    private TextView txtErrorDetail;
    private View goToDownloads;

    /**
     * Kept as a field so the error listener can hand the same request to the authentication
     * handler.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Request<UserInfoVO> userInfoRequest;
    private View emptyPaymentRow;

    /**
     * Takes every collaborator explicitly so they can be supplied from outside; the no-argument
     * constructor delegates here with module defaults.
     */
    public UserInfoFragment(RequestQueue requestQueue,
                            LegacyGetRequestFactory<UserInfoVO> userInfoRequestFactory,
                            SkyUrlProvider skyUrlProvider,
                            AuthenticationErrorHandler authenticationErrorHandler,
                            NavigationController navigationController,
                            Resources resources,
                            SkyAccountManager skyAccountManager,
                            DownloadsRepository downloadsRepository) {
        this.requestQueue = requestQueue;
        this.userInfoRequestFactory = userInfoRequestFactory;
        this.skyUrlProvider = skyUrlProvider;
        this.authenticationErrorHandler = authenticationErrorHandler;
        this.navigationController = navigationController;
        this.resources = resources;
        this.skyAccountManager = skyAccountManager;
        this.downloadsRepository = downloadsRepository;
    }

    /**
     * Android recreates fragments through the public no-argument constructor, so the defaults are
     * resolved here.
     */
    public UserInfoFragment() {
        this(RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.userInfoRequestFactory(),
                SkyUrlProviderModule.skyUrlProvider(),
                AuthenticationErrorHandlerModule.authenticationErrorHandler(),
                NavigationController.getInstance(),
                MainAppModule.resources(),
                AccountManagerModule.skyAccountManager(),
                DownloadsRepositoryModule.downloadsRepository()
        );
    }

    public static Fragment newInstance() {
        return new UserInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(com.welravel.skystore.core.R.layout.fragment_user_info, container, false);
        initialize(result);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist, a "menuItem" parcelable is assumed to be among them, because
            // its link is read without a null check.
            MenuItemVO menuItemVO = bundle.getParcelable("menuItem");
            String paymentHref = menuItemVO.getLinkByRel(MenuItemLinkVO.REL.EXTERNAL);
            // A null or empty external link leaves the flag false, so payment info is fetched from
            // the payment endpoint instead.
            if (paymentHref != null && !paymentHref.isEmpty()) {
                paymentInfoIsExternal = true;
                paymentInfoHref = paymentHref;
            }
        }
        loadContent();
        return result;
    }

    @Override
    public void loadContent() {
        // Resets all section visibility first, so every call, including the Retry button on the
        // error page, starts from the loading state.
        showProgress();
        // The listeners are field initializers, which run before the constructor body, so they
        // already exist by the time this method runs.
        userInfoRequest = userInfoRequestFactory.createRequest(skyUrlProvider.skyUserInfoUrl(), userInfoListener, userInfoVOErrorListener);
        requestQueue.add(userInfoRequest);

        if (paymentInfoIsExternal) {
            showEmptyPaymentInfo();
        } else {
            // A null payment URL means no payment endpoint is available, so the empty card row is
            // shown without a request.
            if (skyUrlProvider.paymentInfoUrl() == null) {
                showEmptyPaymentInfo(); // "empty" card
            } else { // User is eligible for setup/change MPP
                changeMmpInfo.setText(getString(R.string.accountChangeMppDetails));
                emptyPaymentRow.setVisibility(View.GONE);
                requestPaymentInfo();
            }
        }
    }

    private void requestPaymentInfo() {
        // A no-cache strategy means each load asks the server for current card details rather than
        // reusing an earlier response.
        GetPaymentInfo paymentInfo = new GetPaymentInfo(skyUrlProvider.paymentInfoUrl(), requestQueue, GetPaymentInfo.getPaymentInfoRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider(), CacheStrategyModule.noCacheStrategy()));
        paymentInfo.execute(
                this::callbackPaymentInfoSuccess,
                (VolleyError e) ->
                {
                    // On an unauthorized error, the same request and both callbacks are handed to
                    // the authentication handler, so whatever it does next still ends in the
                    // success or error callback. The return stops the generic error path from also
                    // running.
                    if (AuthenticationErrorHandler.isUnauthorizedError(e)) {
                        AuthenticationErrorHandlerModule.authenticationErrorHandler().handleAuthenticationError(paymentInfo,
                                this::callbackPaymentInfoSuccess,
                                this::callbackPaymentInfoError);
                        return;
                    }
                    //any other exceptions
                    callbackPaymentInfoError(e);
                }
        );
    }

    private void callbackPaymentInfoSuccess(PaymentInfoDto content) {
        showPaymentInfo(content);
    }

    private void callbackPaymentInfoError(VolleyError volleyError) {
        // A 404 is treated as "no card on file" and shows the empty row with the change button. A
        // NoConnectionError replaces the whole screen with the offline page. Any other error goes
        // to showGeneralError, which also shows the empty card layout.
        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) //payment info not found
        {
            showEmptyPaymentInfo();
            changeMmpInfo.setText(getString(R.string.accountChangeMppDetails));
            emptyPaymentRow.setVisibility(View.VISIBLE);
        } else if (volleyError instanceof NoConnectionError) //offline error page
        {
            showOfflineError();
        } else //some other error
        {
            showGeneralError();
        }
    }

    @Override
    public void goToDownloads() {
        startActivity(BrowseActivity.getBrowseIntent(getActivityOverride(), ContentType.MyDownloads));
    }

    /**
     * Errors the authentication handler does not handle (it returns false) fall through to the
     * offline or generic error display.
     */
    private void handleError(VolleyError error, Request<?> request) {
        if (!authenticationErrorHandler.handleAuthenticationError(error, request)) {
            if (error instanceof NoConnectionError) {
                showOfflineError();
            } else {
                showGeneralError();
            }
        }
    }

    final Response.Listener<UserInfoVO> userInfoListener = new Response.Listener<UserInfoVO>() {
        @Override
        public void onResponse(UserInfoVO value) {
            showUserInfo(value);
        }
    };

    final Response.ErrorListener userInfoVOErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            handleError(error, userInfoRequest);
        }
    };

    @Override
    public void onChangeUserDetails() {
        // The result comes back under USER_INFO_REQUEST_CODE; RESULT_OK there reloads the screen.
        startActivityForResult(NavigationController.getWebExternalIntent(getActivityOverride(), WebExternalActivity.State.UserDetails), RequestCodes.USER_INFO_REQUEST_CODE);
    }

    @Override
    public void onChangeMmpDetails() {
        // With an external link, that page is opened directly. Otherwise a setup POST is sent:
        // success chooses the next screen in handlePaymentSuccess, and any failure shows the retry
        // dialog.
        if (paymentInfoIsExternal) {
            startActivityForResult(NavigationController.getWebExternalIntent(getActivityOverride(), paymentInfoHref), RequestCodes.USER_INFO_REQUEST_CODE);
        } else {
            String uri = skyUrlProvider.mppPaymentSetupUrl();
            new DoMppRequest(uri, requestQueue, PostRequestFactoryModule.mppPostRequestFactory()).execute(this::handlePaymentSuccess, error -> setBarclaysSetupFailed());
        }
    }

    private void handlePaymentSuccess(CreditCardDto result) {
        Intent targetIntent;
        // Non-empty setup parameters open the card-setup screen at an endpoint built from the
        // response; otherwise the MPP details web page is used. getParameters().getValues() must
        // not return null when parameters exist.
        if (result.getContent().getParameters() != null && !result.getContent().getParameters().getValues().isEmpty()) {
            targetIntent = NavigationController.getBarclaysCardIntent(getActivityOverride(), PaymentWrapperEndpoint.getSetupWrapperEndpoint(result));
        } else {
            targetIntent = NavigationController.getWebExternalIntent(getActivityOverride(), WebExternalActivity.State.MPPDetails);
        }
        startActivityForResult(targetIntent, RequestCodes.USER_INFO_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The spinner is hidden for every returning activity, whatever its request or result code.
        setGeneralSpinnerVisibility(View.GONE);
        switch (requestCode) {
            case RequestCodes.USER_INFO_REQUEST_CODE:
                // Result code 74 from a launched change flow shows the setup failure dialog.
                // RESULT_OK reloads both sections and records a success event. Any other result
                // leaves the screen unchanged.
                if (resultCode == 74) {
                    setBarclaysSetupFailed();
                } else if (resultCode == Activity.RESULT_OK) {
                    loadContent();
                    SettingsAnalyticsModule.settingsAnalytics().userInfoSuccess();
                }
                break;
            case RequestCodes.BARCLAYS_CARD_ERROR_DIALOG:
                // 75 is the result code given to the dialog's Retry button, so retry restarts the
                // payment change flow.
                if (resultCode == 75) {
                    onChangeMmpDetails();
                }
                break;
        }
    }

    private void setBarclaysSetupFailed() {

        // Two buttons are built: the primary Retry returns 75 and the secondary "not now" returns
        // 76. Only 75 is acted on in onActivityResult.
        ArrayList<DialogButtonVO> buttons = new ArrayList<>();
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(true)
                .resultCode(75)
                .label(getString(R.string.errorRetry))
                .build());
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(false)
                .resultCode(76)
                .label(getString(R.string.setupBarclaysError_notNowButton))
                .build());
        startActivityForResult(NavigationController.getSkyGenericDialogIntent(getActivityOverride(),
                getString(R.string.setupBarclaysError_title),
                getString(R.string.setupBarclaysError_body),
                AlertType.ERROR,
                buttons,
                0),
                1046);
    }

    /**
     * changeUserInfo and changeMmpInfo must be assigned before initializeContentErrorViews runs,
     * because that method attaches their click listeners.
     */
    public void initialize(View view) {
        container = view.findViewById(R.id.container);
        firstName = (TextView) view.findViewById(R.id.txt_first_name);
        familyName = (TextView) view.findViewById(R.id.txt_family_name);
        email = (TextView) view.findViewById(R.id.txt_email);
        username = (TextView) view.findViewById(R.id.txt_username);
        endingIn = (TextView) view.findViewById(R.id.txt_ending_in);
        card = (TextView) view.findViewById(R.id.txt_card);
        expiry = (TextView) view.findViewById(R.id.txt_expiry);

        progressUserInfo = view.findViewById(R.id.prg_user_info);
        containerPaymentPrgError = view.findViewById(R.id.container_payment_prg_error);
        prgPaymentInfo = view.findViewById(R.id.prg_payment_info);
        containerUserInfo = view.findViewById(R.id.container_user_info);
        containerPaymentInfo = view.findViewById(R.id.container_payment_info);
        changeUserInfo = (TextView) view.findViewById(R.id.btn_change_user_info);
        changeMmpInfo = (TextView) view.findViewById(R.id.btn_change_mpp_info);
        cardRow = view.findViewById(R.id.card1);
        cardExpiryRow = view.findViewById(R.id.card2);
        emptyPaymentRow = view.findViewById(R.id.cardError);

        generalSpinner = view.findViewById(R.id.general_spinner);

        initializeContentErrorViews(view);
    }

    /**
     * Both progress areas are shown while the content sections are hidden. The payment progress
     * area is hidden again by showEmptyPaymentInfo or showPaymentInfo, and the user section by
     * showUserInfo.
     */
    public void showProgress() {
        progressUserInfo.setVisibility(View.VISIBLE);
        containerPaymentPrgError.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);

        contentError.setVisibility(View.GONE);
        containerUserInfo.setVisibility(View.GONE);
        containerPaymentInfo.setVisibility(View.GONE);
    }

    private void initializeContentErrorViews(View view) {
        contentError = view.findViewById(R.id.content_error);
        txtError = (TextView) view.findViewById(R.id.txt_error_message);
        txtErrorDetail = (TextView) view.findViewById(R.id.txt_error_detail);
        goToDownloads = view.findViewById(R.id.btn_downloads);
        View btnRetry = view.findViewById(R.id.btn_retry);

        btnRetry.setOnClickListener(v -> loadContent());
        goToDownloads.setOnClickListener(v -> goToDownloads());
        changeUserInfo.setOnClickListener(this);
        changeMmpInfo.setOnClickListener(this);
    }

    /**
     * Only the user-details section is updated; the payment section keeps whatever state its own
     * request left.
     */
    public void showUserInfo(UserInfoVO result) {
        progressUserInfo.setVisibility(View.GONE);
        contentError.setVisibility(View.GONE);
        containerUserInfo.setVisibility(View.VISIBLE);

        fillTextField(firstName, result.getFirstName());
        fillTextField(familyName, result.getFamilyName());
        fillTextField(email, result.getEmail());
        fillTextField(username, result.getUsername());
    }

    public void showPaymentInfo(PaymentInfoDto result) {
        // A null payment body falls back to the not-found layout with both card rows hidden.
        if (result != null) {
            containerPaymentPrgError.setVisibility(View.GONE);
            containerPaymentInfo.setVisibility(View.VISIBLE);
            cardRow.setVisibility(View.VISIBLE);
            cardExpiryRow.setVisibility(View.VISIBLE);

            fillTextField(endingIn, resources.getString(R.string.cardEnding));
            fillTextField(card, result.getContent().getLastFourDigits());
            fillTextField(expiry, result.getContent().getExpiryDate());
        } else {
            showPaymentInfoNotFoundError();
        }
    }

    public void showEmptyPaymentInfo() {
        containerPaymentPrgError.setVisibility(View.GONE);
        containerPaymentInfo.setVisibility(View.VISIBLE);
        cardRow.setVisibility(View.GONE);
        cardExpiryRow.setVisibility(View.GONE);
        changeMmpInfo.setText(getString(R.string.accountChangeMppDetails));
        emptyPaymentRow.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty value hides the field's parent row instead of showing a blank, which
     * requires the parent to be a TableRow. Nothing here makes a hidden row visible again, so it
     * stays hidden on later reloads.
     */
    private void fillTextField(TextView txtPersonalDetailsField, String value) {
        if (value != null && !value.isEmpty()) {
            txtPersonalDetailsField.setText(value);
        } else {
            TableRow row = (TableRow) txtPersonalDetailsField.getParent();
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showEmptyPaymentInfo, this hides only the payment spinner and neither shows the
     * empty-card row nor changes the button label.
     */
    public void showPaymentInfoNotFoundError() {
        prgPaymentInfo.setVisibility(View.GONE);
        containerPaymentInfo.setVisibility(View.VISIBLE);
        cardRow.setVisibility(View.GONE);
        cardExpiryRow.setVisibility(View.GONE);
    }

    public void showOfflineError() {
        // The go-to-downloads button appears on the offline page only when the user is signed in
        // and has at least one download.
        showError(R.string.errorCannotConnectToSkystore, R.string.genericANetworkConnectionIsRequired,
                skyAccountManager.isSignedIn() && downloadsRepository.hasDownloads());
    }

    /**
     * A generic failure shows the empty card layout rather than the full-screen error page.
     */
    public void showGeneralError() {
        showEmptyPaymentInfo();
    }

    /**
     * The error page replaces the main container entirely, so loadContent must be called again
     * (for example through Retry) to bring the content back.
     */
    private void showError(int messageResId, int detailResId, boolean showGoButton) {
        txtError.setText(messageResId);
        txtErrorDetail.setText(detailResId);
        contentError.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        goToDownloads.setVisibility(showGoButton ? View.VISIBLE : View.GONE);
    }

    private void setGeneralSpinnerVisibility(int visibility) {
        generalSpinner.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_user_info) {
            onChangeUserDetails();
        } else if (v.getId() == R.id.btn_change_mpp_info) {
            onChangeMmpDetails();
        }
    }
}
