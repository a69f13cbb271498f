/*
 * Checks this device against the account's device registration before content is consumed, and
 * registers it when a slot is free. run sends an authenticated GET for the device status. Success
 * copies the status into preferences, starts a DRM license refresh when any license is near
 * expiry, and then picks an outcome. An already locked device ends successfully. No available
 * slots records an analytics message and fails. Otherwise a PUT registers the device, and success
 * of that PUT stores "deviceLocked". Unauthorized errors go to an authentication handler. Every
 * request is tagged with this block so onDestroy can cancel them.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.controller.task.DRMLicensesUpdaterTask;
import com.welravel.skystore.core.model.checker.ExpiredChecker;
import com.welravel.skystore.core.model.converter.DeviceStatusUpdateSkyPreferencesData;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.enumeration.UserAccountType;
import com.welravel.skystore.core.model.vo.server.signin.ServerCreateDeviceContent;
import com.welravel.skystore.core.model.vo.server.signin.ServerCreateDeviceRequest;
import com.welravel.skystore.core.module.model.AuthenticationErrorHandlerModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.services.platform.user.GetDeviceStatus;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.ThreadUtils;
import com.welravel.skystore.support.util.annotation.DeviceUtils;

public class DeviceStatus extends BaseBlock {

    /**
     * Selects the download or the watch family of analytics messages when the device limit is hit,
     * and is exposed through isDownload().
     */
    private final boolean isDownload;
    /**
     * Last successful status response; stays null until handleDeviceStatusRequestSuccess runs, so
     * getResponse returns null before that.
     */
    private DeviceStatusDto deviceStatusVO;
    private final SkyPreferences skyPreferences;

    private final RequestQueue requestQueue;
    private final PostRequestFactory<ServerCreateDeviceRequest, ServerCreateDeviceContent> createDeviceRequestFactory;
    private final SkyUrlProvider skyUrlProvider;
    private final Resources resources;
    private final Context context;
    /**
     * The PUT create-device request, kept so onErrorResponse can hand it to errorHandler; null
     * until createDevice runs.
     */
    private Request<ServerCreateDeviceContent> request;
    private final AuthenticationErrorHandler errorHandler;
    private final ExpiredChecker licenseExpiredChecker;

    public DeviceStatus(final RequestQueue requestQueue,
                        final PostRequestFactory<ServerCreateDeviceRequest, ServerCreateDeviceContent> createDeviceRequestFactory,
                        final SkyUrlProvider skyUrlProvider, final SkyPreferences preferences,
                        final Resources resources, final Context context,
                        final AuthenticationErrorHandler errorHandler, final ExpiredChecker licenseExpiredChecker,
                        boolean isDownload) {
        this.requestQueue = requestQueue;
        this.createDeviceRequestFactory = createDeviceRequestFactory;
        this.skyUrlProvider = skyUrlProvider;
        this.skyPreferences = preferences;
        this.resources = resources;
        this.context = context;
        this.errorHandler = errorHandler;
        this.licenseExpiredChecker = licenseExpiredChecker;
        this.isDownload = isDownload;
    }

    @Override
    public void run() {
        doDeviceStatusRequest();
    }

    private void doDeviceStatusRequest() {
        // The factory is built on each call from the shared object mapper, the authenticated
        // header provider and the high-priority cache strategy.
        GetRequestFactory<DeviceStatusDto> statusRequestFactory = GetDeviceStatus.getGetDeviceStatusRequestFactory(ObjectMapperModule.objectMapper(),
                        HeaderProviderModule.authenticatedHeaderProvider(),
                        CacheStrategyModule.highPriorityCacheStrategy());
        // Each status request, a retry after an authorization error too, is tagged with this block,
        // so onDestroy cancels it.
        GetDeviceStatus getDeviceStatus = new GetDeviceStatus(
                skyUrlProvider.deviceStatusUrl(),
                requestQueue,
                (url, listener, errorListener) -> {
                    Request<DeviceStatusDto> statusRequest = statusRequestFactory.createRequest(url, listener, errorListener);
                    statusRequest.setTag(this);
                    return statusRequest;
                });
        AsyncTransaction.SuccessCallback<DeviceStatusDto> callback = this::handleDeviceStatusRequestSuccess;
        // The error lambda captures the same transaction and success callback, so the
        // authentication handler can run the status request again with the same success path.
        getDeviceStatus.execute(callback, error -> tryHandleAuthorizationError(error, getDeviceStatus, callback));
    }

    /**
     * Errors that isUnauthorizedError does not flag end the block as failed at once. Flagged ones
     * go to the module's handler with the transaction and callback, and the handler's own failure
     * callback ends the block as failed.
     */
    private <DTO> void tryHandleAuthorizationError(VolleyError e, AsyncTransaction<DTO> transaction, AsyncTransaction.SuccessCallback callback) {
        if (!AuthenticationErrorHandler.isUnauthorizedError(e)) {
            endOnFail(this);
        } else {
            AuthenticationErrorHandlerModule.authenticationErrorHandler()
                    .handleAuthenticationError(transaction, callback, errorResponse -> endOnFail(this));
        }
    }

    @Override
    public void onDestroy() {
        // One cancelAll(this) covers both the status GETs tagged in the factory lambda and the PUT
        // tagged in createDevice; Volley does not deliver responses for cancelled requests.
        requestQueue.cancelAll(this);
    }

    /**
     * Preferences are filled and the license check runs before any branch, so they happen whatever
     * the outcome.
     */
    public void handleDeviceStatusRequestSuccess(DeviceStatusDto deviceStatusVO) {
        DeviceStatusUpdateSkyPreferencesData.populateSkyPreferencesWithDeviceStatusInfo(deviceStatusVO);
        this.deviceStatusVO = deviceStatusVO;
        checkLicenses();

        // The lock flag is tested before availability: a locked device with available 0 still ends
        // in success, while an unlocked one with available 0 fails and with available 2 goes on to
        // createDevice.
        if (deviceStatusVO.getContent().isCurrentIsLocked()) {
            endOnSuccess(this);
        } else if (deviceStatusVO.getContent().getAvailable() < 1) {
            processDeviceStatusErrorMessage(deviceStatusVO);
            endOnFail(this);
        } else {
            createDevice();
        }
    }

    private void checkLicenses() {
        if (licenseExpiredChecker.isAnyLicenseNearExpiration(context)) {
            ThreadUtils.parallelExecute(DRMLicensesUpdaterTask.class);
        }
    }

    /**
     * Picks one of six analytics messages by download versus watch, secondary account or not, and
     * remaining device changes. The account type comes from the "account_type" preference, read
     * with a null default.
     */
    private void processDeviceStatusErrorMessage(DeviceStatusDto deviceStatusVO) {
        boolean isUserSecondary = UserAccountType.toUserAccountType(
                skyPreferences.
                        getString("account_type", null)) == UserAccountType.SECONDARY;

        if (isDownload) {
            if (isUserSecondary) {
                AnalyticsForErrorMessage.DEVICE_LIMIT_ON_DOWNLOAD_SECONDARY_USER.setAnalyticsMessageForErrors();
            } else {
                // A zero count selects the "changes unavailable" message and a positive count
                // selects the "changes available" one; a negative count sets no message.
                if (deviceStatusVO.getContent().getRemainingDeviceChanges() == 0) {
                    AnalyticsForErrorMessage.DEVICE_LIMIT_ON_DOWNLOAD_CHANGES_UNAVAIL.setAnalyticsMessageForErrors();
                } else if (deviceStatusVO.getContent().getRemainingDeviceChanges() > 0) {
                    AnalyticsForErrorMessage.DEVICE_LIMIT_ON_DOWNLOAD_CHANGES_AVAIL.setAnalyticsMessageForErrors();
                }
            }
        } else {
            if (isUserSecondary) {
                AnalyticsForErrorMessage.DEVICE_LIMIT_ON_WATCHED_SECONDARY_USER.setAnalyticsMessageForErrors();
            } else {
                if (deviceStatusVO.getContent().getRemainingDeviceChanges() == 0) {
                    AnalyticsForErrorMessage.DEVICE_LIMIT_ON_WATCHED_CHANGES_UNAVAIL.setAnalyticsMessageForErrors();
                } else if (deviceStatusVO.getContent().getRemainingDeviceChanges() > 0) {
                    AnalyticsForErrorMessage.DEVICE_LIMIT_ON_WATCHED_CHANGES_AVAIL.setAnalyticsMessageForErrors();
                }
            }
        }

    }

    /**
     * <p>
     * Invoked when an HTTP error occurs on http request.
     * </p>
     * <p>
     * This method checks for authentication errors first. If the error is not an
     * authentication error, or it could not be handled, the block ends as failed.
     */
    public void onErrorResponse(VolleyError response) {
        // The handler receives the stored PUT request; a false return means it did not take the
        // error over, so the block fails.
        if (!AuthenticationErrorHandler.isUnauthorizedError(response)) {
            endOnFail(this);
        } else if (!errorHandler.handleAuthenticationError(response, request)) {
            endOnFail(this);
        }
    }

    private void createDevice() {
        // The body describes this device: id from DeviceUtils, manufacturer, model and OS release
        // from Build, and OS name and type from string resources. Success and error are routed to
        // the two handlers below.
        request = createDeviceRequestFactory.createRequest(this.skyUrlProvider.createDeviceUrl(), Request.Method.PUT,
                ServerCreateDeviceRequest.Builder.aServerCreateDeviceRequest()
                        .deviceId(DeviceUtils.getDeviceId(context))
                        .deviceManufacturer(android.os.Build.MANUFACTURER)
                        .deviceModel(android.os.Build.MODEL)
                        .deviceOs(resources.getString(R.string.device_os))
                        .deviceType(resources.getString(R.string.device_type))
                        .deviceFirmware(android.os.Build.VERSION.RELEASE)
                        .build(), content -> handleCreateDeviceSuccessMessage(), response -> onErrorResponse(response));
        // The tag lets onDestroy cancel this request along with the status requests.
        request.setTag(this);
        requestQueue.add(request);
    }

    private void handleCreateDeviceSuccessMessage() {
        // The flag is written before endOnSuccess, so anything reacting to the end already sees
        // the device marked as locked.
        skyPreferences.addOrUpdateBoolean("deviceLocked", true);
        endOnSuccess(this);
    }

    private void handleCreateDeviceErrorMessage() {
        onErrorResponse(null);
    }

    public boolean isDownload() {
        return isDownload;
    }

    public DeviceStatusDto getResponse() {
        return deviceStatusVO;
    }
}
