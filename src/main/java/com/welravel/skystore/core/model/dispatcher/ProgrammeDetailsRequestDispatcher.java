/*
 * Loads the data for a programme details page by chaining asynchronous requests and reporting to
 * one listener. A dispatch fetches either device status or, when no device URL is configured,
 * asset details. Asset details then start a franchise request and, for signed-in users with a
 * user-options link, a user-options request followed by an optional favourite lookup. Results land
 * in shared fields, and syncListenerData reports whatever combination is complete, so the listener
 * can hear onPdpDispatchFinished and onFranchiseRequestFinished more than once per load.
 * Unauthorized failures go through the authentication handler; other failures go straight to the
 * listener.
 */
package com.welravel.skystore.core.model.dispatcher;

import android.os.Bundle;
import android.os.Parcelable;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.model.converter.DeviceStatusUpdateSkyPreferencesData;
import com.welravel.skystore.core.model.dispatcher.listener.ProgrammeDetailsDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.request.get.UserOptionsConverterFactory;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailContentDto;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.entitlement.UserOptionsDto;
import com.welravel.skystore.models.user.payment.PaymentOptionsDto;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.services.platform.catalog.GetAssetDetail;
import com.welravel.skystore.services.platform.user.GetDeviceStatus;
import com.welravel.skystore.services.platform.user.details.Favorite.GetFavoriteInfo;
import com.welravel.skystore.services.platform.user.entitlement.GetUserOptions;
import com.welravel.skystore.services.platform.user.payment.GetPaymentOptionsForOffer;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class ProgrammeDetailsRequestDispatcher implements RequestDispatcher<ProgrammeDetailsDispatcherListener> {
    /**
     * Bundle keys read in doDispatch and onPdPDataLoaded; the device-status key wins when both
     * URLs are present.
     */
    private static final String PARAM_ENDPOINT = "primaryEndpoint";
    private static final String PARAM_DEVICE_STATUS_ENDPOINT = "device";
    private static final String PARAM_PRE_FETCHED_ENTITLEMENT = "entitlementLegacy";
    /**
     * Passed as the entitlement types for signed-out users, whose load fetches no user options.
     */
    private static final List<EntitlementType> EMPTY_ENTITLEMENT_TYPES = new ArrayList<>();

    /**
     * Starts as NO_OP and returns to it on cancelAll, so callbacks that arrive with no active
     * dispatch go nowhere.
     */
    private ProgrammeDetailsDispatcherListener listener = ProgrammeDetailsDispatcherListener.NO_OP;

    @Deprecated
    private ProgrammeDetailsWrapperVO detailsLegacy;

    private AssetDetailModel details;

    @Deprecated
    private Optional<EntitlementVO> entitlementLegacy;

    private FranchiseVO franchise;
    private OfferModel userOfferEST;
    private OfferModel userOfferTVOD;

    @Deprecated
    private List<EntitlementType> entitlementTypes;

    @Deprecated
    private List<RemoteDownloadOption> remoteDownloadOptions;

    private FavoriteAssetDto favoriteAssetDto;

    private final RequestQueue requestQueue;
    private final SkyAccountManager skyAccountManager;
    private final AuthenticationErrorHandler authenticationErrorHandler;
    private final LegacyGetRequestFactory<FranchiseVO> franchiseRequestFactory;

    private final UserOptionsConverterFactory converterFactory;
    private UserOptionsContent userOptions;
    private final ObjectMapper jsonMapper;
    private final HeaderProvider headerProvider;
    private final CacheStrategy noCache;
    private final CacheStrategy cacheStrategy;
    /**
     * Kept from the last dispatch because onPdPDataLoaded reads the pre-fetched entitlement from
     * it after the asset details arrive.
     */
    private Bundle configuration;

    /**
     * Copies the self link from the franchise held in the legacy details onto the response, using
     * the empty link's href when it has none, before storing it. The response is left untouched
     * when the legacy details, their franchise or the response is null.
     */
    private final Response.Listener<FranchiseVO> franchiseListener = new Response.Listener<FranchiseVO>() {
        @Override
        public void onResponse(FranchiseVO response) {
            if (detailsLegacy != null && detailsLegacy.getFranchise() != null && response != null) {
                response.setSelfHref(detailsLegacy.getFranchise().getSelfLink().or(HypermediaLink.EMPTY).getHRef());
            }

            onFranchiseResult(response);
        }
    };

    /**
     * A failed franchise request is not reported as an error; it just re-runs syncListenerData
     * with the franchise field unchanged.
     */
    private final Response.ErrorListener franchiseErrorListener = (e) -> onFranchiseRequestFailed();

    public ProgrammeDetailsRequestDispatcher(RequestQueue requestQueue, LegacyGetRequestFactory<FranchiseVO> franchiseRequestFactory,
                                             SkyAccountManager skyAccountManager, AuthenticationErrorHandler authenticationErrorHandler,
                                             UserOptionsConverterFactory converterFactory) {
        this.requestQueue = requestQueue;
        this.skyAccountManager = skyAccountManager;
        this.authenticationErrorHandler = authenticationErrorHandler;
        this.franchiseRequestFactory = franchiseRequestFactory;
        this.converterFactory = converterFactory;
        // The mapper, headers and cache strategies come from static modules rather than the
        // constructor. Payment options use noCache, and every other transaction uses the
        // low-priority cache strategy.
        this.jsonMapper = ObjectMapperModule.objectMapper();
        this.headerProvider = HeaderProviderModule.authenticatedHeaderProvider();
        this.noCache = CacheStrategyModule.noCacheStrategy();
        this.cacheStrategy = CacheStrategyModule.lowPriorityCacheStrategy();
    }

    /**
     * Unlike dispatch, this cancels first, which also swaps the listener to NO_OP until doDispatch
     * installs the new one.
     */
    @Override
    public void dispatchForced(ProgrammeDetailsDispatcherListener listener, Bundle configuration) {
        // Cancel currently running requests
        cancelAll();

        doDispatch(listener, configuration);
    }

    @Override
    public void dispatch(ProgrammeDetailsDispatcherListener listener, Bundle configuration) {
        doDispatch(listener, configuration);
    }

    private void doDispatch(ProgrammeDetailsDispatcherListener listener, Bundle configuration) {
        this.listener = listener;
        this.configuration = configuration;

        // Bundle.getString gives null for a missing key, and with neither URL present, the call
        // stores the listener and configuration and sends nothing.
        String deviceStatusUrl = configuration.getString(PARAM_DEVICE_STATUS_ENDPOINT);
        String pdpUrl = configuration.getString(PARAM_ENDPOINT);

        if (deviceStatusUrl != null) {
            doDeviceStatusRequest(deviceStatusUrl);
        } else if (pdpUrl != null) {
            doPdpRequest(pdpUrl);
        }
    }

    private void doDeviceStatusRequest(String deviceStatusUrl) {
        GetDeviceStatus getDeviceStatus =
                new GetDeviceStatus(deviceStatusUrl,
                        requestQueue,
                        GetDeviceStatus.getGetDeviceStatusRequestFactory(jsonMapper, headerProvider, cacheStrategy));

        // The same callback is kept so the authentication handler can re-run the failed
        // transaction and still deliver its result here.
        AsyncTransaction.SuccessCallback<DeviceStatusDto> success = (deviceStatusDto) -> onDeviceStatusResult(deviceStatusDto);
        getDeviceStatus.execute(
                success,
                (error) -> tryHandleAuthorizationError(error, getDeviceStatus, success));
    }

    private void doFranchiseRequest(String franchiseLinkUrl) {
        com.android.volley.Request<FranchiseVO> request = franchiseRequestFactory.createRequest(franchiseLinkUrl, franchiseListener,
                franchiseErrorListener);
        requestQueue.add(request);
    }

    /**
     * Errors not classed as unauthorized go straight to the listener with a null request.
     * Unauthorized ones are handed to the handler with the failed transaction and its success
     * callback, and if the handler's own attempt fails, that error reaches the listener instead.
     */
    private <DTO> void tryHandleAuthorizationError(VolleyError volleyError, AsyncTransaction<DTO> failedAttempt
            , AsyncTransaction.SuccessCallback onSuccess) {
        if(!AuthenticationErrorHandler.isUnauthorizedError(volleyError)) {
            listener.onDispatchError(volleyError, null);
            return;
        }

        authenticationErrorHandler.handleAuthenticationError(failedAttempt, onSuccess,
                e -> listener.onDispatchError(e, null));
    }

    private void doPdpRequest(String pdpUrl) {
        // Resets details, user options, entitlement, franchise, favourite and offers. Remote
        // download options keep values from any earlier load.
        clearFetchedInfo();

        GetAssetDetail getAssetDetail =
                new GetAssetDetail(pdpUrl,
                        requestQueue,
                        GetAssetDetail.getGetAssetDetailRequestFactory(jsonMapper, headerProvider, cacheStrategy));

        AsyncTransaction.SuccessCallback<AssetDetailContentDto> success = (assetDetailContentDto) -> {
            // The same content feeds both the legacy wrapper and the new model that the rest of
            // this class reads.
            AssetDetailModel assetDetailModel = assetDetailContentDto.getContent();
            onPdPDataLoaded(ProgrammeDetailsWrapperVO.convert(assetDetailModel), assetDetailModel);
        };
        getAssetDetail.execute(success, (error) -> tryHandleAuthorizationError(error, getAssetDetail, success));

    }

    private void onPdPDataLoaded(ProgrammeDetailsWrapperVO pdpWrapper, AssetDetailModel assetDetailModel) {
        // clearFetchedInfo runs before every asset-detail request, so both fields are set here
        // only when another success arrives for the same load. In that case the held data is
        // re-reported instead of starting user-options requests again.
        if (detailsLegacy != null && details != null) { // all info already fetched
            syncListenerData();
        } else {
            // A null argument keeps the previous value, which is still null after
            // clearFetchedInfo.
            this.detailsLegacy = pdpWrapper != null ? pdpWrapper : detailsLegacy;
            this.details = assetDetailModel != null? assetDetailModel : details;

            if (skyAccountManager.isSignedIn()) {
                // The optional pre-fetched entitlement tells the converter factory which
                // entitlement id to use. Without it, the id is reset to null so a value set for an
                // earlier page is replaced.
                Parcelable detailsEntitlement = configuration.getParcelable(PARAM_PRE_FETCHED_ENTITLEMENT);

                if (detailsEntitlement != null) {
                    EntitlementVO entitlementVO = (EntitlementVO) detailsEntitlement;
                    converterFactory.setEntitlementId(entitlementVO.getId());
                    syncListenerData();
                } else {
                    converterFactory.setEntitlementId(null);
                }

                Optional<HypermediaLink> userOptionsLink = details.getUserOptionsLink();

                // Without a user-options link, entitlementLegacy stays null, so syncListenerData
                // later reports only the franchise and onPdpDispatchFinished is not called for
                // this load.
                if (userOptionsLink.isPresent()) {
                    GetUserOptions getUserOptions =
                            new GetUserOptions(userOptionsLink.get(),
                                    requestQueue,
                                    GetUserOptions.getGetUserOptionsRequestFactory(jsonMapper, headerProvider, cacheStrategy));

                    AsyncTransaction.SuccessCallback<UserOptionsDto> success = (userOptionsDto) -> {
                        onUserOptionsDataLoaded(userOptionsDto.getContent());
                    };

                    getUserOptions.execute(success, (error) -> tryHandleAuthorizationError(error, getUserOptions, success));
                }
            } else {
                // Signed-out users get an immediate report built from the asset's own offers, with
                // a null entitlement and the empty type list, because no user options are fetched
                // for them.
                OfferModel offerEST = ListHelper.find(assetDetailModel.getOffers(), offerModel -> offerModel.getType().equals(OfferType.EST));
                OfferModel offerTVOD = ListHelper.find(assetDetailModel.getOffers(), offerModel -> offerModel.getType().equals(OfferType.TVOD));

                listener.onPdpDispatchFinished(details, Optional.fromNullable(userOptions), pdpWrapper, null,
                                EMPTY_ENTITLEMENT_TYPES, offerEST, offerTVOD, remoteDownloadOptions,
                                favoriteAssetDto);
            }

        }

        // Runs after every branch above, so the franchise lookup overlaps the user-options chain.
        // When there is no franchise, syncListenerData runs straight away instead.
        if (pdpWrapper != null && pdpWrapper.getFranchise() != null) {
            String selfLink = pdpWrapper.getFranchise().getSelfLink().or(HypermediaLink.EMPTY).getHRef();
            doFranchiseRequest(selfLink);
        } else {
            onFranchiseRequestFailed();
        }
    }

    /**
     * Maps each entitlement's type code in list order; an empty catalog yields an empty list.
     */
    @Deprecated
    private static  List<EntitlementType> buildEntitlementTypes(List<Entitlement> entitlementsCatalog) {
        ArrayList<EntitlementType> entitlementTypes = new ArrayList<>();
        for (Entitlement entitlement : entitlementsCatalog) {
            entitlementTypes.add(EntitlementType.fromCode(entitlement.getType()));
        }
        return entitlementTypes;
    }

    private void onUserOptionsDataLoaded(UserOptionsContent userOptionsDto) {

        // The preferred entitlement chosen by UserOptionUtils becomes the legacy entitlement. When
        // there is none, an absent Optional is stored, which still counts as loaded in
        // syncListenerData.
        Optional<Entitlement> preferredEntitlement = UserOptionUtils.from(userOptionsDto).getPreferredEntitlement();

        EntitlementVO preferredEntitlementVO = preferredEntitlement.isPresent()
                        ? EntitlementVO.convert(preferredEntitlement.get())
                        : null;

        this.entitlementLegacy = Optional.fromNullable(preferredEntitlementVO);
        this.userOptions= userOptionsDto;

        // The user-specific EST and TVOD offers come from the user options, not from the asset
        // details used for signed-out users.
        this.userOfferEST = ListHelper.find(userOptionsDto.getOffers(), offerModel -> {
            return offerModel.getType().equals(OfferType.EST);
        });
        this.userOfferTVOD = ListHelper.find(userOptionsDto.getOffers(), offerModel -> {
            return offerModel.getType().equals(OfferType.TVOD);
        });

        this.entitlementTypes = buildEntitlementTypes(userOptionsDto.getEntitlements());
        this.remoteDownloadOptions = userOptionsDto.getRemoteDownloadOptions();

        // The favourite lookup runs before reporting, so the first page report after user options
        // already carries the favourite state.
        if (details.getFavoriteLink().isPresent()) {
            getFavoriteInfo(details.getFavoriteLink().get().getHRef());
        } else {
            syncListenerData();
        }
    }

    private void getFavoriteInfo(String s) {
        GetFavoriteInfo getFavorite =
                new GetFavoriteInfo(s,
                        requestQueue,
                        GetFavoriteInfo.getGetFavoriteRequestFactory(jsonMapper, headerProvider, cacheStrategy));

        // A failed lookup is treated as no favourite: the callback gets null and the page is still
        // reported.
        getFavorite.execute(this::handleFavoriteCallback, (e) -> handleFavoriteCallback(null));
    }

    private void handleFavoriteCallback(FavoriteAssetDto assetDto) {
        favoriteAssetDto = assetDto;
        syncListenerData();
    }

    /**
     * Requires a non-null offer. An offer without a PaymentOptions link is ignored, and the
     * listener hears nothing.
     */
    public void dispatchPaymentOptionsRequestForOffer(final OfferModel offer) {
        Preconditions.checkNotNull(offer);

        Optional<HypermediaLink> paymentOptions = offer.tryGetLink(RelType.PaymentOptions);
        if (!paymentOptions.isPresent()) {
            return;
        }

        doFetchPaymentOptionsInternal(paymentOptions.get().getHRef());
    }

    private void doFetchPaymentOptionsInternal(String href) {
        GetPaymentOptionsForOffer transaction =
                new GetPaymentOptionsForOffer(href,
                        requestQueue,
                        GetPaymentOptionsForOffer.getGetPaymentOptionsForOfferRequestFactory(jsonMapper, headerProvider, noCache));

        // Payment options go only to onPaymentOptionsDispatchSuccess; they are not stored and do
        // not pass through syncListenerData.
        AsyncTransaction.SuccessCallback<PaymentOptionsDto> success = (transactResult) -> {
            listener.onPaymentOptionsDispatchSuccess(transactResult.getContent());
        };

        transaction.execute(success, (error) -> tryHandleAuthorizationError(error, transaction, success));
    }

    private void onDeviceStatusResult(DeviceStatusDto deviceStatusDto) {
        // Stored preferences are updated from the device status before the listener is told, so
        // the listener sees the updated preferences.
        DeviceStatusUpdateSkyPreferencesData.populateSkyPreferencesWithDeviceStatusInfo(deviceStatusDto);
        listener.onDeviceStatusRequestFinished(deviceStatusDto);
    }

    private void onFranchiseResult(FranchiseVO franchiseVO) {
        this.franchise = franchiseVO;
        syncListenerData();
    }

    private void onFranchiseRequestFailed() {
        syncListenerData();
    }

    /**
     * The listener is swapped for NO_OP first, so transactions not cancelled here report nowhere.
     * Franchise requests are cancelled only if they were tagged with franchiseListener, because
     * Volley matches tags by identity. The asset, user-options, favourite and device-status
     * transactions are not cancelled directly here.
     */
    @Override
    public void cancelAll() {
        this.listener = ProgrammeDetailsDispatcherListener.NO_OP;
        requestQueue.cancelAll(franchiseListener);
        authenticationErrorHandler.cancelAll();
    }

    /**
     * entitlementTypes is also kept, but it is always rewritten together with entitlementLegacy
     * before any signed-in page report.
     */
    private void clearFetchedInfo() {
        this.detailsLegacy = null;
        this.details = null;
        this.userOptions = null;
        this.entitlementLegacy = null;
        this.franchise = null;
        this.favoriteAssetDto = null;
        this.userOfferEST = null;
        this.userOfferTVOD = null;
    }

    /**
     * Each of the two reports is independent and may repeat. For example, if the franchise arrives
     * first, only onFranchiseRequestFinished fires. When user options arrive later, both
     * onPdpDispatchFinished and onFranchiseRequestFinished fire, the franchise for the second
     * time.
     */
    private void syncListenerData() {
        if (detailsLegacy != null && entitlementLegacy != null) {
            listener.onPdpDispatchFinished(details, Optional.fromNullable(userOptions), detailsLegacy,
                    entitlementLegacy.orNull(), entitlementTypes, userOfferEST, userOfferTVOD, remoteDownloadOptions,
                    favoriteAssetDto);
        }

        if (franchise != null) {
            listener.onFranchiseRequestFinished(franchise);
        }
    }
}
