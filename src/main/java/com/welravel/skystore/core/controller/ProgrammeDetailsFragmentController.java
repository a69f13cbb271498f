/*
 * Drives a programme details screen. initialize shows the progress bar and asks the dispatcher for
 * the asset, passing a bundle copied from the intent extras. onPdpDispatchFinished stores the
 * offers and requests the user session; on success or failure it builds the header, body and
 * packshot fragments and notifies every registered OnProgrammeDetailsLoadedListener. An offer CTA
 * press runs a chain of callbacks: payment options, then device status, then optional pending
 * marketing actions, ending in startActivityForResult for the transaction screen. These callbacks
 * share fields such as paymentOptions and selectedOffer, so each step relies on an earlier one
 * having stored its value.
 */
package com.welravel.skystore.core.controller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.android.volley.BadUrlError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.request.SkyGetRequest;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.OnProgrammeDetailsLoadedListener;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.fragment.PDPLeftPackshotFragment;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.dispatcher.ProgrammeDetailsRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.ProgrammeDetailsDispatcherListener;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.core.view.widget.OfferSelectionListener;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.PendingActionsContent;
import com.welravel.skystore.models.PendingActionsModel;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.PendingActions.services.GetPendingActions;
import com.welravel.skystore.presentation.pdp.fragments.PDPMovieBoxSetFragment;
import com.welravel.skystore.presentation.pdp.fragments.PDPMovieFragment;
import com.welravel.skystore.presentation.pdp.fragments.PDPTVBoxSetFragment;
import com.welravel.skystore.presentation.pdp.fragments.PdpHeaderFragment;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;
import com.welravel.skystore.presentation.pdp.listeners.OnProgressBarUpdate;
import com.welravel.skystore.services.platform.user.authentication.GetUserSessionInfo;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

/**
 * Receives dispatcher results, offer widget events and alert dialog results for one host activity.
 * initialize must run before any other call, because until then the activity, dispatcher, dialog
 * helper and listener fields are all null.
 */
public class ProgrammeDetailsFragmentController implements ProgrammeDetailsDispatcherListener,
        OfferSelectionListener, AlertDialogResultListener {

    /**
     * Serves both as the log tag and as the Volley request tag, so cancelAll(TAG) drops any
     * pending user-session request started by this class.
     */
    private static final String TAG = ProgrammeDetailsFragmentController.class.getSimpleName();

    /**
     * Bundle key under which onPaymentOptionsDispatchSuccess passes the device-status href to the
     * dispatcher.
     */
    private static final String PARAM_DEVICE_STATUS_ENDPOINT = "device";

    private ProgrammeDetailsActivity hostActivity;
    private Intent intent;
    private AnalyticsContext analyticsContext;
    private AssetDetailModel details;
    private SkyAccountManager skyAccountManager;

    /**
     * Listeners are notified in registration order; the header fragment and the current body
     * fragment are added here as they load.
     */
    private List<OnProgrammeDetailsLoadedListener> listeners = new ArrayList<>();

    private ProgrammeDetailsRequestDispatcher pdpRequestDispatcher;
    private PaymentOptionsContent paymentOptions;
    /**
     * Set in onPdpDispatchFinished from the user options when present, otherwise from the asset's
     * own offers.
     */
    private List<OfferModel> availableOffers;
    private PDPLeftPackshotFragment leftPackShotFrag;
    private PdpHeaderFragment pdpHeaderFragment;
    private DialogHelper dialogHelper;
    private Toaster toaster;
    private OnProgressBarUpdate progressBarUpdate;
    private OnDetailActionListener detailActionListener;
    /**
     * Set by onOfferCTAPressed and read later by continueTransact when it builds the transaction
     * intent.
     */
    private OfferModel selectedOffer;
    private OfferModel offerEST;
    private OfferModel offerTVOD;
    /**
     * Stays null until the first offer CTA press; onSignInFailed checks it to decide whether to
     * record a cancelled purchase.
     */
    private Action transactAction;
    private List<RemoteDownloadOption> remoteDownloadOptions;
    /**
     * Only overwritten when a marketing pending action is found, so otherwise the value from an
     * earlier transaction attempt is passed on.
     */
    private String marketingPendingActionLink = null;
    /**
     * Tracks which body fragment is currently registered so it can be removed from listeners when
     * a new body replaces it.
     */
    private OnProgrammeDetailsLoadedListener bodyListener;

    public ProgrammeDetailsFragmentController() {
    }

    /**
     * The order matters: the dialog helper needs the activity, and the progress and action
     * listeners must be set before dispatch, because the dispatcher's callbacks use them.
     */
    public void initialize(ProgrammeDetailsActivity activity, Intent intent, AnalyticsContext analyticsContext, SkyAccountManager skyAccountManager) {
        this.hostActivity = activity;
        this.intent = intent;
        this.analyticsContext = analyticsContext;
        this.skyAccountManager = skyAccountManager;
        dialogHelper = DialogHelperModule.skyDialogHelper();
        dialogHelper.initialize(activity);
        toaster = ToasterModule.skyToaster();
        progressBarUpdate = activity;
        // Shown here and hidden again in showDetailsFragment or onDispatchError.
        progressBarUpdate.onShowProgressBar();
        detailActionListener = activity;
        pdpRequestDispatcher = (ProgrammeDetailsRequestDispatcher) DispatcherModule.pdpRequestDispatcher();
        pdpRequestDispatcher.dispatch(this, getBundle());
    }

    public void addListener(OnProgrammeDetailsLoadedListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Hides the progress bar, passes false to onUpdateButtonsRequested, then loads or refreshes
     * the three fragment areas before notifying listeners. offerEST, offerTVOD, availableOffers
     * and remoteDownloadOptions come from fields set by onPdpDispatchFinished, not from
     * parameters.
     */
    public void showDetailsFragment(AssetDetailModel assetDetailModel,
                                    ProgrammeDetailsWrapperVO programmeDetailsWrapperVO,
                                    EntitlementVO entitlement,
                                    List<EntitlementType> unsupportedEntitlements,
                                    Optional<UserOptionsContent> userOptions,
                                    UserSessionDto userSession,
                                    FavoriteAssetDto favoriteAssetDto) {

        details = assetDetailModel;

        progressBarUpdate.onHideProgressBar();
        detailActionListener.onUpdateButtonsRequested(false);

        int headerPlaceHolderId = getHeaderPlaceholder();
        AssetType assetType = assetDetailModel.getAssetType().orNull();
        // The promo code is read from the "primaryEndpoint" extra.
        String promoCode = intent.getStringExtra("primaryEndpoint");
        String campaignTracking = intent.getStringExtra("campaignTracking");
        Action action = (Action) intent.getSerializableExtra("action");
        // getBundle copies these values from the intent, so this matches reading the intent extras
        // directly.
        String seasonAssetId = getBundle().getString("seasonAssetId");
        String itemAssetId = getBundle().getString("itemAssetId");
        //Load and initialize header fragment
        if (pdpHeaderFragment != null && pdpHeaderFragment.isAdded()) {
            // On a refresh the existing header is re-initialized instead of replaced, which also
            // keeps it from being added to listeners a second time.
            pdpHeaderFragment.initialize();
        } else {
            loadHeaderFragment(headerPlaceHolderId, assetType);
        }
        //Load body fragment
        loadBodyFragment(assetDetailModel, promoCode, campaignTracking, action, seasonAssetId, itemAssetId);
        //Load left packshot
        loadMoviePackShot(assetDetailModel, userOptions, entitlement, assetType, favoriteAssetDto);
        // Null when the layout holds no packshot fragment and none was created, for example with
        // no placeholder or for a Franchise.
        if (leftPackShotFrag != null) {
            leftPackShotFrag.updateData(entitlement);
        }

        // Each listener gets showDetailsFragment first and then setState; setState always receives
        // false and null for its seventh and eighth arguments.
        for (OnProgrammeDetailsLoadedListener listener : listeners) {
            listener.showDetailsFragment(assetDetailModel, userOptions, programmeDetailsWrapperVO, entitlement, unsupportedEntitlements, userSession, favoriteAssetDto);
            listener.setState(assetDetailModel, programmeDetailsWrapperVO, entitlement, offerEST, offerTVOD, availableOffers, false, null, remoteDownloadOptions, userOptions);
        }
    }

    private int getHeaderPlaceholder() {
        return R.id.header_frag_placeholder;
    }

    /**
     * Setting the offer listener routes CTA presses from the header back to onOfferCTAPressed
     * here.
     */
    private void loadHeaderFragment(int headerPlaceHolderId, AssetType assetType) {
        pdpHeaderFragment = PdpHeaderFragment.newInstance(assetType);
        loadFragment(headerPlaceHolderId, pdpHeaderFragment);
        pdpHeaderFragment.setOfferListener(this);
        addListener(pdpHeaderFragment);
    }

    /**
     * A null asset type is treated as Franchise and falls into the default branch. Example: a
     * Boxset in the Movies section gets PDPMovieBoxSetFragment, while a Boxset in any other
     * section gets PDPTVBoxSetFragment.
     */
    private void loadBodyFragment(AssetDetailModel assetDetailModel, String promoCode, String campaignTracking, Action action, String seasonAssetId, String itemAssetId) {
        //Initialize fragments depending on asset type.
        Fragment body = null;
        AssetType assetType = assetDetailModel.getAssetType().orNull();
        CatalogSectionType catalogSectionType = assetDetailModel.getCatalogSection().orNull();
        switch (assetType != null ? assetType : AssetType.Franchise) {
            case Programme:
                body = PDPMovieFragment.newInstance(promoCode, campaignTracking, action);
                break;
            case Boxset:
                if (catalogSectionType == CatalogSectionType.Movies) //this is a movie boxset
                    body = PDPMovieBoxSetFragment.newInstance(catalogSectionType, promoCode, action, itemAssetId);
                else
                    body = PDPTVBoxSetFragment.newInstance(catalogSectionType, promoCode, action, seasonAssetId, itemAssetId);
                break;
            default:
                // Covers Franchise, a null type and any other type: it logs a non-fatal, finishes
                // the activity and toasts an error, leaving body null so nothing is loaded.
                FirebaseEventLogger.logNonFatal(new NullPointerException(assetDetailModel.getId() + " AssetID"));

                hostActivity.finish();
                ToasterModule.skyToaster().toastMessage(MainAppModule.mainApp().getResources().getString(R.string.pdpErrorUnknownError));
        }

        if (body != null) {
            loadFragment(R.id.body_frag_placeholder, body);
            // Removing the previous body first stops a replaced fragment from still receiving
            // updates after a refresh; on the first load bodyListener is null and nothing is
            // removed.
            listeners.remove(bodyListener);
            // Every body fragment created above must implement OnProgrammeDetailsLoadedListener or
            // this cast throws.
            bodyListener = (OnProgrammeDetailsLoadedListener) body;
            addListener(bodyListener);
        }
    }

    /**
     * The existing fragment is looked up first and nothing else happens when the layout has no
     * packshot placeholder. For a Franchise the placeholder is hidden; otherwise an existing
     * fragment is refreshed in place rather than replaced.
     */
    private void loadMoviePackShot(AssetDetailModel assetDetailModel,
                                   Optional<UserOptionsContent> userOptions,
                                   EntitlementVO entitlementVO,
                                   AssetType assetType,
                                   FavoriteAssetDto favoriteAssetDto) {
        leftPackShotFrag = (PDPLeftPackshotFragment) getFragmentManager().findFragmentById(R.id.packshot_frag_placeholder);
        View packShotPlaceholder = hostActivity.findViewById(R.id.packshot_frag_placeholder);
        if (packShotPlaceholder != null) {
            if (assetType == AssetType.Franchise) {
                packShotPlaceholder.setVisibility(View.GONE);
                return;
            }
            if (leftPackShotFrag == null) {
                // The initial progress is derived from the entitlement through AssetProgress.
                leftPackShotFrag = (PDPLeftPackshotFragment) PDPLeftPackshotFragment.newInstance(assetDetailModel, AssetProgress.getProgress(entitlementVO), userOptions, favoriteAssetDto);
                loadFragment(R.id.packshot_frag_placeholder, leftPackShotFrag);
            } else {
                leftPackShotFrag.onRefresh(assetDetailModel, userOptions);
            }
        }
    }

    /**
     * Nothing is committed while the activity is finishing. commitAllowingStateLoss permits a
     * commit after state has been saved, and an IllegalStateException is only logged, so the
     * fragment is then simply not shown.
     */
    private void loadFragment(int placeHolderId, Fragment body) {
        if(!hostActivity.isFinishing()) {
            try {
                FragmentTransaction bodyTran = getFragmentManager().beginTransaction();
                bodyTran.replace(placeHolderId, body);
                bodyTran.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.d(TAG, "Error loading fragment " + body.getClass().getSimpleName());
            }
        }
    }

    /**
     * Builds a new bundle on each call; a missing extra becomes a null entry, and a null intent
     * gives an empty bundle.
     */
    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle.putString("primaryEndpoint", intent.getStringExtra("primaryEndpoint"));
            bundle.putParcelable("entitlement", intent.getParcelableExtra("entitlement"));
            bundle.putParcelableArray("availableOffers", intent.getParcelableArrayExtra("availableOffers"));
            bundle.putSerializable("action", intent.getSerializableExtra("action"));
            bundle.putString("campaignTracking", intent.getStringExtra("campaignTracking"));
            bundle.putSerializable("actionBarState", intent.getSerializableExtra("actionBarState"));
            bundle.putString("seasonAssetId", intent.getStringExtra("seasonAssetId"));
            bundle.putString("itemAssetId", intent.getStringExtra("itemAssetId"));
            bundle.putParcelable("stateDetails", intent.getParcelableExtra("stateDetails"));
        }
        return bundle;
    }

    /**
     * Repeats the initial details request; the resulting showDetailsFragment reuses the header and
     * replaces the body.
     */
    public void onRefresh() {
        pdpRequestDispatcher.dispatch(this, getBundle());
    }

    private FragmentManager getFragmentManager() {
        return hostActivity.getFragmentManager();
    }

    @Override
    public void onPdpDispatchFinished(AssetDetailModel assetDetailModel,
                                      Optional<UserOptionsContent> userOptions,
                                      ProgrammeDetailsWrapperVO programmeDetailsWrapperVO,
                                      EntitlementVO entitlement,
                                      List<EntitlementType> unsupportedEntitlements,
                                      OfferModel offerEST,
                                      OfferModel offerTVOD,
                                      List<RemoteDownloadOption> remoteDownloadOptions,
                                      FavoriteAssetDto favoriteAssetDto) {

        // A result that arrives after the activity began finishing is dropped before any field is
        // updated.
        if (hostActivity.isFinishing()) return;

        this.offerTVOD = offerTVOD;
        this.offerEST = offerEST;
        this.details = assetDetailModel;
        this.remoteDownloadOptions = remoteDownloadOptions;


        // Example: when user options are present their offers are used even if the asset model
        // lists different ones.
        availableOffers = userOptions.isPresent() ? userOptions.get().getOffers() : assetDetailModel.getOffers();

        String url = SkyUrlProviderModule.skyUrlProvider().skyUserSession();
        // The error callback also calls handleUserSessionInfoSuccess, with a null session, so the
        // page is built whether or not the session request succeeds.
        SkyGetRequest<UserSessionDto> request = (SkyGetRequest) GetUserSessionInfo.getGetUserSessionInfoRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider(), CacheStrategyModule.noCacheStrategy()).createRequest(url,
                (UserSessionDto userSession) -> this.handleUserSessionInfoSuccess(assetDetailModel, userSession, entitlement, unsupportedEntitlements, userOptions, programmeDetailsWrapperVO, favoriteAssetDto),
                (error) -> this.handleUserSessionInfoSuccess(assetDetailModel, null, entitlement, unsupportedEntitlements, userOptions, programmeDetailsWrapperVO, favoriteAssetDto));
        request.setTag(TAG);
        // Cancelling first leaves at most one session request from this class in the queue, so an
        // earlier refresh cannot deliver a stale result.
        RequestQueueModule.requestQueue().cancelAll(TAG);
        RequestQueueModule.requestQueue().add(request);

    }

    /**
     * Runs for both session outcomes; after the fragments are built it anchors the offers using
     * the offer the activity currently has selected.
     */
    private void handleUserSessionInfoSuccess(AssetDetailModel details, UserSessionDto userSession, EntitlementVO entitlement,
                                              List<EntitlementType> unsupportedEntitlements, Optional<UserOptionsContent> userOptions,
                                              ProgrammeDetailsWrapperVO programmeDetailsWrapperVO, FavoriteAssetDto favoriteAssetDto) {

        showDetailsFragment(details, programmeDetailsWrapperVO, entitlement, unsupportedEntitlements, userOptions, userSession, favoriteAssetDto);
        hostActivity.setOfferAnchoring(details, userOptions, availableOffers, hostActivity.getSelectedOffer());

    }

    @Override
    public void onFranchiseRequestFinished(FranchiseVO franchiseVOWrapperVO) {

    }

    /**
     * Returns early when the host cannot commit a transaction. If the current device is not locked
     * and no device slots remain, it shows the device management popup with request code 16 and
     * tracks error 1022; otherwise it moves on to the pending-actions step.
     */
    @Override
    public void onDeviceStatusRequestFinished(DeviceStatusDto content) {
        if (canCommit()) return;

        // The used-device count is recorded before either branch, so it is tracked even when the
        // popup is shown.
        analyticsContext.put(AnalyticDataKey.NUMBER_OF_DEVICES, String.valueOf(content.getContent().getUsed()));

        if (!content.getContent().isCurrentIsLocked() && content.getContent().getAvailable() == 0) {
            hostActivity.onHideProgressBar();
            dialogHelper.showDeviceManagementPopup(content, 16);
            analyticsContext.newContext()
                    .put(AnalyticDataKey.ERROR_CODE, "1022")
                    .put(AnalyticDataKey.ERROR_CODE_MESSAGE, MainAppModule.mainApp().getString(R.string.deviceLimitReachedWarningTxtOnPurchase))
                    .trackState();

        } else {
            progressBarUpdate.onShowProgressBar();
            // Relies on paymentOptions having been stored by onPaymentOptionsDispatchSuccess; with
            // a null value the next step throws.
            checkPendingActionForMarketing(paymentOptions);
        }
    }

    /**
     * With a pending-actions link it fetches them using the low-priority cache strategy; success
     * and error both lead to continueTransact, the error with null pending content. Without a link
     * it continues at once.
     */
    private void checkPendingActionForMarketing(PaymentOptionsContent paymentOptions) {
        HypermediaLink pendingActionsLInk = paymentOptions.tryGetPendingActionsLink();
        if (pendingActionsLInk != null) {
            GetPendingActions pendingActions = new GetPendingActions(
                    pendingActionsLInk.getHRef(),
                    RequestQueueModule.requestQueue(),
                    GetPendingActions.getPendingActionsRequestFactory(
                            ObjectMapperModule.objectMapper(),
                            HeaderProviderModule.authenticatedHeaderProvider(),
                            CacheStrategyModule.lowPriorityCacheStrategy()));

            pendingActions.execute((pending) -> continueTransact(paymentOptions, pending.getContent()),
                    (error) -> continueTransact(paymentOptions, null));

        } else {
            continueTransact(paymentOptions, null);
        }
    }

    /**
     * Picks the first pending action whose action name equals "acceptMarketingPermissions",
     * ignoring case, and takes the href of its AcceptMarketingPermissions link before opening the
     * transaction screen.
     */
    private void continueTransact(PaymentOptionsContent paymentOptions, PendingActionsContent pending) {

        if (pending != null) {
            Optional<PendingActionsModel> marketingPendingAction =
                    Optional.fromNullable(
                            StreamSupport.stream(pending.getPendingActions())
                                    .filter(p -> p.getAction().equalsIgnoreCase("acceptMarketingPermissions"))
                                    .findFirst().orElse(null));
            if (marketingPendingAction.isPresent()) {
                Optional<HypermediaLink> marketingPendingActionHrefOpt = HypermediaLink
                        .findWithRelType(marketingPendingAction.get().getLinks(), RelType.AcceptMarketingPermissions);
                marketingPendingActionLink = marketingPendingActionHrefOpt.isPresent() ? marketingPendingActionHrefOpt.get().getHRef() : "";
            }

        }
        // This local intent shadows the field holding the activity's launch intent.
        Intent intent = NavigationController.getTransactActivityIntent(hostActivity, this.details, selectedOffer, paymentOptions, marketingPendingActionLink);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The transaction result returns to the host activity under TRANSACT_REQUEST_CODE.
        hostActivity.startActivityForResult(intent, RequestCodes.TRANSACT_REQUEST_CODE);
    }

    @Override
    public void onPaymentOptionsDispatchSuccess(PaymentOptionsContent response) {
        // The check comes before the assignment, so a response that arrives when the host cannot
        // commit leaves the stored paymentOptions unchanged.
        if (canCommit()) return;

        //Save the payment options for later
        paymentOptions = response;
        // A null response or one with no price shows a generic error dialog with code 14 and stops
        // the purchase flow here.
        if (paymentOptions == null || paymentOptions.getPrice() == null) {
            dialogHelper.showGenericError(R.string.pdpErrorHeader, MainAppModule.mainApp().getString(R.string.pdpErrorUnknownError), 14, false);
        } else {
            Bundle payParams = new Bundle();
            HypermediaLink deviceStatusLinks = paymentOptions.tryGetDeviceStatusLink();
            payParams.putString(PARAM_DEVICE_STATUS_ENDPOINT, deviceStatusLinks != null ? deviceStatusLinks.getHRef() : null);
            // This dispatch carries only the device-status href, which is null when the options
            // hold no such link.
            pdpRequestDispatcher.dispatch(this, payParams);
        }
    }

    /**
     * When the launch intent has a "pdpVideoFallback" extra, that value is handed back to the
     * caller with result code 54 instead of a toast; in both cases the activity finishes.
     */
    @Override
    public void onDispatchError(VolleyError error, Request<?> request) {
        hostActivity.onHideProgressBar();
        String errorMessage = getErrorMessage(error);
        if (hostActivity != null && intent != null && intent.hasExtra("pdpVideoFallback")) {
            Intent intent = new Intent();
            intent.putExtra("pdpVideoFallback", this.intent.hasExtra("pdpVideoFallback") ? this.intent.getParcelableExtra("pdpVideoFallback") : (Parcelable) null);
            hostActivity.setResult(54, intent);
        } else {
            toaster.toastMessage(errorMessage);
        }
        hostActivity.finish();
    }

    /**
     * NoConnectionError and NetworkError share one category. Whatever the branch, the text
     * returned is PDP_ERROR_UNKNOWN's message; the error type only decides which category
     * getAnalyticsError records.
     */
    private String getErrorMessage(VolleyError error) {
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return getAnalyticsError(AnalyticsForErrorMessage.PDP_ERROR_NETWORK_CONNECTION);

        } else if (error instanceof ServerError) {
            return getAnalyticsError(AnalyticsForErrorMessage.PDP_ERROR_API_MANAGED_ERROR);

        } else if (error instanceof TimeoutError) {
            return getAnalyticsError(AnalyticsForErrorMessage.PDP_ERROR_API_RESPONSE_TIMEOUT);

        } else if (error instanceof ParseError) {
            return getAnalyticsError(AnalyticsForErrorMessage.PDP_ERROR_API_MALFORMED_RESPONSE_DATA);

        } else if (error instanceof BadUrlError) {
            return getAnalyticsError(AnalyticsForErrorMessage.PDP_ERROR_API_INVALID_ENDPOINT);
        }

        return AnalyticsForErrorMessage.PDP_ERROR_UNKNOWN.getMessage();
    }

    /**
     * Records the given category for analytics, then returns the PDP_ERROR_UNKNOWN message rather
     * than one tied to that category.
     */
    private String getAnalyticsError(AnalyticsForErrorMessage analyticsForErrorMessage) {
        analyticsForErrorMessage.setAnalyticsMessageForErrors();
        return AnalyticsForErrorMessage.PDP_ERROR_UNKNOWN.getMessage();
    }

    /**
     * Shows the progress bar, passes true to onUpdateButtonsRequested where showDetailsFragment
     * passes false, and starts the payment-options request for the offer.
     */
    private void prepareTransaction(OfferModel offer) {
        hostActivity.onShowProgressBar();
        detailActionListener.onUpdateButtonsRequested(true);
        pdpRequestDispatcher.dispatchPaymentOptionsRequestForOffer(offer);
    }

    @Override
    public void onOfferCTAPressed(OfferModel selectedOffer) {
        this.selectedOffer = selectedOffer;
        // Only EST offers map to BUY; every other offer type, TVOD included, maps to RENT.
        transactAction = (selectedOffer.getType() == OfferType.EST) ? Action.BUY
                : Action.RENT;
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_AREA, "pdp")
                .put(AnalyticDataKey.LINK_NAME, transactAction.name().equalsIgnoreCase("buy") ? "buy" : "rent")
                .put(AnalyticDataKey.ACTION, transactAction.name().equalsIgnoreCase("buy") ? "buy" : "rent")
                .put(AnalyticDataKey.PURCHASE_TYPE, transactAction.name().equalsIgnoreCase("buy") ? "buy" : "rent")
                .put(AnalyticDataKey.ORDER_ORIGIN, "pdp")
                .put(AnalyticDataKey.PRICING_CAMPAIGN_ID, getCampaignCodeIfExist())
                .trackAction();

        // Analytics are tracked before the sign-in check, so a press by a signed-out user is
        // counted too, but prepareTransaction runs only when signed in.
        if (!skyAccountManager.isSignedIn()) {
            detailActionListener.onSignInRequested();
        } else {
            prepareTransaction(selectedOffer);
        }
    }

    @Override
    public void onOfferUpdated(AssetDetailModel details, OfferModel offer, Optional<UserOptionsContent> userOptionsContentOptional) {

        // Storing the offer on the activity lets handleUserSessionInfoSuccess reapply it through
        // getSelectedOffer after a reload.
        hostActivity.setSelectedOffer(offer);
        detailActionListener.setOfferAnchoring(details, userOptionsContentOptional, availableOffers, offer);
    }

    public void onSignInFailed() {
        // Records a cancelled purchase only when an offer CTA was pressed before sign-in failed.
        if (transactAction != null) {
            AnalyticsForErrorMessage.CANCELED_PURCHASE_PENDING_ACTIONS_NOT_SIGNED_IN.setAnalyticsMessageForErrors();
        }
    }

    /**
     * Returns true when the host reports it cannot commit a transaction, and callers treat true as
     * a signal to return early.
     */
    private boolean canCommit() {
        return !hostActivity.canCommitTransaction();
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean handled, Bundle data) {
        // Request code 16 matches the device management popup shown by
        // onDeviceStatusRequestFinished; result 32 resumes at the pending-actions step without
        // checking device status again.
        if (requestCode == 16 && resultCode == 32) {
            //need to do the next api calls again
            progressBarUpdate.onShowProgressBar();
            checkPendingActionForMarketing(paymentOptions);
        }
    }

    private String getCampaignCodeIfExist() {
        // Empty string when no payment options or price have been stored yet.
        return (paymentOptions != null && paymentOptions.getPrice() != null) ? paymentOptions.getPrice().getCampaignCode() : "";
    }
}
