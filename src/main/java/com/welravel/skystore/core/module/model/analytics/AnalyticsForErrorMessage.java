/*
 * Maps error codes and named error cases to user-facing messages and reports them to analytics.
 * Each constant holds the text of one string resource, read through the main app when the enum
 * class is first initialized. Touching any constant therefore runs every getString call below and
 * needs the app to be available. getCode derives the reported code from the constant's name, and
 * setAnalyticsMessageForErrors sends that code together with the message as a tracked state,
 * except in debug environments.
 */
package com.welravel.skystore.core.module.model.analytics;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;

/**
 * Constant order fixes ordinal() and the order of values(), so inserting or moving a constant
 * changes both; names also feed getCode and valueOf lookups.
 */
public enum AnalyticsForErrorMessage {

    /**
     * These three read the same strings as INVALID_EMAIL_ADDRESS, PLEASE_TYPE_MESSAGE_TO_SEND and
     * SEND_MESSAGE_WITH_NO_SUBJECT, so one message can be reported under either a numeric code or
     * a name.
     */
    C1307(MainAppModule.mainApp().getString(R.string.invalidEmailAddress)),
    C1308(MainAppModule.mainApp().getString(R.string.pleaseTypeMessageToSend)),
    C1309(MainAppModule.mainApp().getString(R.string.sendMessageWithNoSubject)),

    /**
     * Codes 1301 to 1305 and 1300 read the emailError strings; numbering inside a group does not
     * follow declaration order, which affects only ordinal().
     */
    C1301(MainAppModule.mainApp().getString(R.string.emailErrorNetworkConnection)),
    C1302(MainAppModule.mainApp().getString(R.string.emailErrorApiManagedError)),
    C1303(MainAppModule.mainApp().getString(R.string.emailErrorApiResponseTimeout)),
    C1304(MainAppModule.mainApp().getString(R.string.emailErrorApiMalformedResponseData)),
    C1305(MainAppModule.mainApp().getString(R.string.emailErrorApiInvalidEndpoint)),
    /**
     * C1300 reads the same emailErrorApiMalformedResponseData string as C1304, so the two differ
     * only in their reported code.
     */
    C1300(MainAppModule.mainApp().getString(R.string.emailErrorApiMalformedResponseData)),

    /**
     * getCode keeps the leading zero, so C0308 reports "0308", not "308".
     */
    C0308(MainAppModule.mainApp().getString(R.string.errorPending)),

    C1121(MainAppModule.mainApp().getString(R.string.streamingWhileDownloading)),

    /**
     * C2501 reads licenseExpired and C2403 reads errorDownloadWithoutLicenseDetail; no named
     * constant below reads either of these strings.
     */
    C2501(MainAppModule.mainApp().getString(R.string.licenseExpired)),
    C2403(MainAppModule.mainApp().getString(R.string.errorDownloadWithoutLicenseDetail)),

    /**
     * Device-limit messages come in pairs: a C constant reads the download text and the matching
     * CC constant reads the watched text, e.g. C2103 and CC2103.
     */
    C2105(MainAppModule.mainApp().getString(R.string.deviceLimitReachedOnDownloadTxtSecondaryUser)),
    C2103(MainAppModule.mainApp().getString(R.string.deviceLimitReachedOnDownloadTxtChangesUnavail)),
    /**
     * CC2103 also matches C+\d+, so getCode reports it as "2103", the same code as C2103, although
     * the message differs.
     */
    CC2103(MainAppModule.mainApp().getString(R.string.deviceLimitReachedOnWatchedTxtChangesUnavail)),
    CC2104(MainAppModule.mainApp().getString(R.string.deviceLimitReachedOnWatchedTxtChangesAvail)),
    C2104(MainAppModule.mainApp().getString(R.string.deviceLimitReachedOnDownloadTxtChangesAvail)),
    CC2105(MainAppModule.mainApp().getString(R.string.deviceLimitReachedOnWatchedTxtSecondaryUser)),
    C2402(MainAppModule.mainApp().getString(R.string.errorLicenseUntrustedTime)),
    C1122(MainAppModule.mainApp().getString(R.string.errorProblemDownloading)),

    /**
     * In the box-set, playback, authenticator, my-library, PDP, trailer and transaction groups,
     * the last digit lines up with the string: 1 network connection, 2 managed error, 3 timeout, 4
     * malformed data, 5 invalid endpoint, 0 unknown. The email and legal groups depart from this
     * pattern.
     */
    C2001(MainAppModule.mainApp().getString(R.string.boxsetErrorNetworkConnection)),
    C1101(MainAppModule.mainApp().getString(R.string.playbackErrorNetworkConnection)),
    C2002(MainAppModule.mainApp().getString(R.string.boxsetErrorApiManagedError)),
    C1102(MainAppModule.mainApp().getString(R.string.playbackErrorApiManagedError)),
    C2003(MainAppModule.mainApp().getString(R.string.boxsetErrorApiResponseTimeout)),
    C1103(MainAppModule.mainApp().getString(R.string.playbackErrorApiResponseTimeout)),
    C2004(MainAppModule.mainApp().getString(R.string.boxsetErrorApiMalformedResponseData)),
    C1104(MainAppModule.mainApp().getString(R.string.playbackErrorApiMalformedResponseData)),
    C2005(MainAppModule.mainApp().getString(R.string.boxsetErrorApiInvalidEndpoint)),
    C1105(MainAppModule.mainApp().getString(R.string.playbackErrorApiInvalidEndpoint)),
    /**
     * C2000 and C1100 read the UnknownError strings, whereas PLAYBACK_ERROR_UNKNOWN further down
     * reads playbackErrorUnknown, which is a different resource.
     */
    C2000(MainAppModule.mainApp().getString(R.string.boxsetErrorUnknownError)),
    C1100(MainAppModule.mainApp().getString(R.string.playbackErrorUnknownError)),
    /**
     * C1117 reads notEnoughSpaceWithDownloads and C1116 reads notEnoughSpaceNoDownloads.
     */
    C1117(MainAppModule.mainApp().getString(R.string.notEnoughSpaceWithDownloads)),
    C1116(MainAppModule.mainApp().getString(R.string.notEnoughSpaceNoDownloads)),
    C2203(MainAppModule.mainApp().getString(R.string.deeplinkErrorNoEntitlementPlayDetail)),
    /**
     * C0300 to C0305 read the same authenticator strings as the AUTHENTICATOR_ERROR_* names below,
     * apart from AUTHENTICATOR_ERROR_UNKNOWN.
     */
    C0301(MainAppModule.mainApp().getString(R.string.authenticatorErrorNetworkConnection)),
    C0302(MainAppModule.mainApp().getString(R.string.authenticatorErrorApiManagedError)),
    C0303(MainAppModule.mainApp().getString(R.string.authenticatorErrorApiResponseTimeout)),
    C0304(MainAppModule.mainApp().getString(R.string.authenticatorErrorApiMalformedResponseData)),
    C0305(MainAppModule.mainApp().getString(R.string.authenticatorErrorApiInvalidEndpoint)),
    C0300(MainAppModule.mainApp().getString(R.string.authenticatorErrorUnknownError)),
    /**
     * C0200 reads signInErrorNetworkProtocol and C0201 reads signInErrorNetworkConnection, the
     * same strings as the two SIGN_IN_ERROR_* names.
     */
    C0200(MainAppModule.mainApp().getString(R.string.signInErrorNetworkProtocol)),
    C0201(MainAppModule.mainApp().getString(R.string.signInErrorNetworkConnection)),

    /**
     * appUpdateNeededDescription is reachable only through this code; no named constant reads it.
     */
    C2600(MainAppModule.mainApp().getString(R.string.appUpdateNeededDescription)),

    /**
     * C2303 and C2302 carry the same messages as ERROR_INVALID_STB_FOR_ACCOUNT and
     * ERROR_INVALID_STB, and C2704 carries the same message as LOGGED_OUT_MESSAGE.
     */
    C2303(MainAppModule.mainApp().getString(R.string.errorInvalidStbForAccount)),
    C2302(MainAppModule.mainApp().getString(R.string.errorInvalidStb)),
    C2704(MainAppModule.mainApp().getString(R.string.loggedOutMessage)),

    /**
     * Neither address string has a named counterpart below, so they are reported only under these
     * codes.
     */
    C1019(MainAppModule.mainApp().getString(R.string.addressErrorCannotFind)),
    C1020(MainAppModule.mainApp().getString(R.string.addressPostcodeValidation)),

    /**
     * C1107 carries the same message as INCORRECT_PIN_ENTER_A_VALID_PIN.
     */
    C1107(MainAppModule.mainApp().getString(R.string.incorrectPinEnterAValidPin)),
    /**
     * Legal codes pair up on strings: C1402 and C1403 share legalErrorApiManagedError, and C1404
     * and C1405 share legalErrorApiInvalidEndpoint, so each pair differs only in code.
     */
    C1401(MainAppModule.mainApp().getString(R.string.legalErrorNetworkConnection)),
    C1402(MainAppModule.mainApp().getString(R.string.legalErrorApiManagedError)),
    C1403(MainAppModule.mainApp().getString(R.string.legalErrorApiManagedError)),
    C1404(MainAppModule.mainApp().getString(R.string.legalErrorApiInvalidEndpoint)),
    C1405(MainAppModule.mainApp().getString(R.string.legalErrorApiInvalidEndpoint)),
    C1400(MainAppModule.mainApp().getString(R.string.legalErrorUnknownError)),

    /**
     * C2106 reads the rental concurrency text and C2107 the purchase one, matching
     * CONCURRENCY_LIMIT_REACHED_RENTAL and CONCURRENCY_LIMIT_REACHED_PURCHASE.
     */
    C2106(MainAppModule.mainApp().getString(R.string.concurrencyLimitReachedRental)),
    C2107(MainAppModule.mainApp().getString(R.string.concurrencyLimitReachedPurchase)),
    C0901(MainAppModule.mainApp().getString(R.string.myLibraryErrorNetworkConnection)),
    C0902(MainAppModule.mainApp().getString(R.string.myLibraryErrorApiManagedError)),
    C0903(MainAppModule.mainApp().getString(R.string.myLibraryErrorApiResponseTimeout)),
    C0904(MainAppModule.mainApp().getString(R.string.myLibraryErrorApiMalformedResponseData)),
    C0905(MainAppModule.mainApp().getString(R.string.myLibraryErrorApiInvalidEndpoint)),
    C0900(MainAppModule.mainApp().getString(R.string.myLibraryErrorUnknownError)),

    /**
     * C0800 reads pdpErrorUnknownError, while PDP_ERROR_UNKNOWN below reads the separate
     * pdpErrorUnknown resource.
     */
    C0801(MainAppModule.mainApp().getString(R.string.pdpErrorNetworkConnection)),
    C0802(MainAppModule.mainApp().getString(R.string.pdpErrorApiManagedError)),
    C0803(MainAppModule.mainApp().getString(R.string.pdpErrorApiResponseTimeout)),
    C0804(MainAppModule.mainApp().getString(R.string.pdpErrorApiMalformedResponseData)),
    C0805(MainAppModule.mainApp().getString(R.string.pdpErrorApiInvalidEndpoint)),
    C0800(MainAppModule.mainApp().getString(R.string.pdpErrorUnknownError)),
    /**
     * C0806 and CC0806 read the post- and pre-purchased locale texts and both report the code
     * "0806".
     */
    C0806(MainAppModule.mainApp().getString(R.string.pdpUnavailableLocalePostPurchased)),
    CC0806(MainAppModule.mainApp().getString(R.string.pdpUnavailableLocalePrePurchased)),
    C0910(MainAppModule.mainApp().getString(R.string.rentalExpired)),
    /**
     * Trailer codes 1502 to 1505 are declared here, while C1501 and C1500 close the numbered block
     * further down.
     */
    C1502(MainAppModule.mainApp().getString(R.string.trailerErrorApiManagedError)),
    C1503(MainAppModule.mainApp().getString(R.string.trailerErrorApiResponseTimeout)),
    C1504(MainAppModule.mainApp().getString(R.string.trailerErrorApiMalformedResponseData)),
    C1505(MainAppModule.mainApp().getString(R.string.trailerErrorApiInvalidEndpoint)),

    /**
     * C1013 reads canceledPurchasePendingActionsMessageNotSignedIn, which is not the resource that
     * CANCELED_PURCHASE_PENDING_ACTIONS_NOT_SIGNED_IN reads.
     */
    C1013(MainAppModule.mainApp().getString(R.string.canceledPurchasePendingActionsMessageNotSignedIn)),
    C1011(MainAppModule.mainApp().getString(R.string.linkedAccountFailed)),
    /**
     * Transaction codes 1001, 1003, 1004 and 1005 are declared here; C1002 and C1000 follow the
     * payment entry.
     */
    C1001(MainAppModule.mainApp().getString(R.string.transactErrorNetworkConnection)),
    C1003(MainAppModule.mainApp().getString(R.string.transactErrorApiResponseTimeout)),
    C1004(MainAppModule.mainApp().getString(R.string.transactErrorApiMalformedResponseData)),
    C1005(MainAppModule.mainApp().getString(R.string.transactErrorApiInvalidEndpoint)),

    /**
     * C0811 and C0812 carry the same texts as PDP_TOAST_ALREADY_RENTED and
     * PDP_TOAST_ALREADY_PURCHASED.
     */
    C0811(MainAppModule.mainApp().getString(R.string.pdpToastAlreadyRented)),
    C0812(MainAppModule.mainApp().getString(R.string.pdpToastAlreadyPurchased)),

    C1008(MainAppModule.mainApp().getString(R.string.paymentErrorDetail)),

    C1002(MainAppModule.mainApp().getString(R.string.transactErrorApiManagedError)),
    C1000(MainAppModule.mainApp().getString(R.string.transactErrorUnknownError)),

    /**
     * C1111 and CC1111 share the code "1111" but read the rooted and restricted-apps texts
     * respectively.
     */
    C1111(MainAppModule.mainApp().getString(R.string.errorRootedRestrictionBody)),
    C0909(MainAppModule.mainApp().getString(R.string.unavailableNoEntitlement)),
    C0908(MainAppModule.mainApp().getString(R.string.unavailableDevice)),
    C0907(MainAppModule.mainApp().getString(R.string.myLibraryErrorPosPurchase)),
    /**
     * C0907 and CC0907 both report "0907" and carry the post- and pre-purchase my-library texts.
     */
    CC0907(MainAppModule.mainApp().getString(R.string.myLibraryErrorPrePurchase)),
    CC1111(MainAppModule.mainApp().getString(R.string.errorRestrictedAppsInstalledBody)),
    C0808(MainAppModule.mainApp().getString(R.string.pdpUnavailableDevice)),
    /**
     * C1119 carries the same message as YOU_ARE_CURRENTLY_ON_3G, and C1114 the same as
     * ERROR_HDMI_RESTRICTION_BODY.
     */
    C1119(MainAppModule.mainApp().getString(R.string.youAreCurrentlyOn3g)),
    C1114(MainAppModule.mainApp().getString(R.string.errorHdmiRestrictionBody)),

    /**
     * C1500 ends the numbered block; every constant after it fails the C+\d+ test and reports its
     * own name as its code.
     */
    C1501(MainAppModule.mainApp().getString(R.string.trailerErrorNetworkConnection)),
    C1500(MainAppModule.mainApp().getString(R.string.trailerErrorUnknownError)),
    // The names the screens report by; their messages come from the string of the same name.
    AUTHENTICATOR_ERROR_API_INVALID_ENDPOINT(MainAppModule.mainApp().getString(R.string.authenticatorErrorApiInvalidEndpoint)),
    AUTHENTICATOR_ERROR_API_MALFORMED_RESPONSE_DATA(MainAppModule.mainApp().getString(R.string.authenticatorErrorApiMalformedResponseData)),
    AUTHENTICATOR_ERROR_API_MANAGED_ERROR(MainAppModule.mainApp().getString(R.string.authenticatorErrorApiManagedError)),
    AUTHENTICATOR_ERROR_API_RESPONSE_TIMEOUT(MainAppModule.mainApp().getString(R.string.authenticatorErrorApiResponseTimeout)),
    AUTHENTICATOR_ERROR_NETWORK_CONNECTION(MainAppModule.mainApp().getString(R.string.authenticatorErrorNetworkConnection)),
    /**
     * AUTHENTICATOR_ERROR_UNKNOWN and AUTHENTICATOR_ERROR_UNKNOWN_ERROR read two different
     * resources, authenticatorErrorUnknown and authenticatorErrorUnknownError.
     */
    AUTHENTICATOR_ERROR_UNKNOWN(MainAppModule.mainApp().getString(R.string.authenticatorErrorUnknown)),
    AUTHENTICATOR_ERROR_UNKNOWN_ERROR(MainAppModule.mainApp().getString(R.string.authenticatorErrorUnknownError)),
    CANCELED_PURCHASE_PENDING_ACTIONS_NOT_SIGNED_IN(MainAppModule.mainApp().getString(R.string.canceledPurchasePendingActionsNotSignedIn)),
    CONCURRENCY_LIMIT_REACHED_PURCHASE(MainAppModule.mainApp().getString(R.string.concurrencyLimitReachedPurchase)),
    CONCURRENCY_LIMIT_REACHED_RENTAL(MainAppModule.mainApp().getString(R.string.concurrencyLimitReachedRental)),
    DEEPLINK_ERROR_NO_ENTITLEMENT_PLAY_DETAIL(MainAppModule.mainApp().getString(R.string.deeplinkErrorNoEntitlementPlayDetail)),
    /**
     * The DEVICE_LIMIT_ON_* names read the deviceLimitOn* resources, not the deviceLimitReached*
     * ones that C2103 to C2105 and their CC forms read.
     */
    DEVICE_LIMIT_ON_DOWNLOAD_CHANGES_AVAIL(MainAppModule.mainApp().getString(R.string.deviceLimitOnDownloadChangesAvail)),
    DEVICE_LIMIT_ON_DOWNLOAD_CHANGES_UNAVAIL(MainAppModule.mainApp().getString(R.string.deviceLimitOnDownloadChangesUnavail)),
    DEVICE_LIMIT_ON_DOWNLOAD_SECONDARY_USER(MainAppModule.mainApp().getString(R.string.deviceLimitOnDownloadSecondaryUser)),
    DEVICE_LIMIT_ON_WATCHED_CHANGES_AVAIL(MainAppModule.mainApp().getString(R.string.deviceLimitOnWatchedChangesAvail)),
    DEVICE_LIMIT_ON_WATCHED_CHANGES_UNAVAIL(MainAppModule.mainApp().getString(R.string.deviceLimitOnWatchedChangesUnavail)),
    DEVICE_LIMIT_ON_WATCHED_SECONDARY_USER(MainAppModule.mainApp().getString(R.string.deviceLimitOnWatchedSecondaryUser)),
    DOWNLOAD_STREAM_ON_MOBILE_WIFI_WARNING(MainAppModule.mainApp().getString(R.string.downloadStreamOnMobileWifiWarning)),
    EMAIL_ERROR_API_INVALID_ENDPOINT(MainAppModule.mainApp().getString(R.string.emailErrorApiInvalidEndpoint)),
    EMAIL_ERROR_API_MALFORMED_RESPONSE_DATA(MainAppModule.mainApp().getString(R.string.emailErrorApiMalformedResponseData)),
    EMAIL_ERROR_API_MANAGED_ERROR(MainAppModule.mainApp().getString(R.string.emailErrorApiManagedError)),
    EMAIL_ERROR_API_RESPONSE_TIMEOUT(MainAppModule.mainApp().getString(R.string.emailErrorApiResponseTimeout)),
    /**
     * EMAIL_ERROR_MALFORMED_RESPONSE reads emailErrorMalformedResponse, which is separate from the
     * emailErrorApiMalformedResponseData string above.
     */
    EMAIL_ERROR_MALFORMED_RESPONSE(MainAppModule.mainApp().getString(R.string.emailErrorMalformedResponse)),
    EMAIL_ERROR_NETWORK_CONNECTION(MainAppModule.mainApp().getString(R.string.emailErrorNetworkConnection)),
    ERROR_HDMI_RESTRICTION_BODY(MainAppModule.mainApp().getString(R.string.errorHdmiRestrictionBody)),
    ERROR_INVALID_STB(MainAppModule.mainApp().getString(R.string.errorInvalidStb)),
    ERROR_INVALID_STB_FOR_ACCOUNT(MainAppModule.mainApp().getString(R.string.errorInvalidStbForAccount)),
    ERROR_RESTRICTED_APPS_INSTALLED_BODY(MainAppModule.mainApp().getString(R.string.errorRestrictedAppsInstalledBody)),
    ERROR_ROOTED_RESTRICTION_BODY(MainAppModule.mainApp().getString(R.string.errorRootedRestrictionBody)),
    /**
     * Names such as HDMI_CABLE_DISCONECTED_ERROR and NO_ENTITLMENT_ERROR are sent as codes exactly
     * as written, so renaming one changes what analytics receives.
     */
    HDMI_CABLE_DISCONECTED_ERROR(MainAppModule.mainApp().getString(R.string.hdmiCableDisconectedError)),
    INCORRECT_PIN_ENTER_A_VALID_PIN(MainAppModule.mainApp().getString(R.string.incorrectPinEnterAValidPin)),
    INVALID_EMAIL_ADDRESS(MainAppModule.mainApp().getString(R.string.invalidEmailAddress)),
    LEGAL_ERROR_API_INVALID_ENDPOINT(MainAppModule.mainApp().getString(R.string.legalErrorApiInvalidEndpoint)),
    /**
     * The two _B constants read their own legalError...B resources, and no numbered constant reads
     * those.
     */
    LEGAL_ERROR_API_INVALID_ENDPOINT_B(MainAppModule.mainApp().getString(R.string.legalErrorApiInvalidEndpointB)),
    LEGAL_ERROR_API_MANAGED_ERROR(MainAppModule.mainApp().getString(R.string.legalErrorApiManagedError)),
    LEGAL_ERROR_API_MANAGED_ERROR_B(MainAppModule.mainApp().getString(R.string.legalErrorApiManagedErrorB)),
    LEGAL_ERROR_NETWORK_CONNECTION(MainAppModule.mainApp().getString(R.string.legalErrorNetworkConnection)),
    /**
     * LEGAL_ERROR_UNKNOWN reads legalErrorUnknown, whereas C1400 reads legalErrorUnknownError.
     */
    LEGAL_ERROR_UNKNOWN(MainAppModule.mainApp().getString(R.string.legalErrorUnknown)),
    LINKED_ACCOUNT_FAILED(MainAppModule.mainApp().getString(R.string.linkedAccountFailed)),
    LOGGED_OUT_MESSAGE(MainAppModule.mainApp().getString(R.string.loggedOutMessage)),
    MOBILE_DATA_WARNING(MainAppModule.mainApp().getString(R.string.mobileDataWarning)),
    MY_LIBRARY_ERROR_POS_PURCHASE(MainAppModule.mainApp().getString(R.string.myLibraryErrorPosPurchase)),
    MY_LIBRARY_ERROR_PRE_PURCHASE(MainAppModule.mainApp().getString(R.string.myLibraryErrorPrePurchase)),
    NOT_ENOUGH_SPACE_VIEW(MainAppModule.mainApp().getString(R.string.notEnoughSpaceView)),
    NOT_ENOUGH_STORAGE_VIEW(MainAppModule.mainApp().getString(R.string.notEnoughStorageView)),
    NO_ENTITLMENT_ERROR(MainAppModule.mainApp().getString(R.string.noEntitlmentError)),
    PAYMENT_ERROR_DETAIL(MainAppModule.mainApp().getString(R.string.paymentErrorDetail)),
    PDP_ERROR_API_INVALID_ENDPOINT(MainAppModule.mainApp().getString(R.string.pdpErrorApiInvalidEndpoint)),
    PDP_ERROR_API_MALFORMED_RESPONSE_DATA(MainAppModule.mainApp().getString(R.string.pdpErrorApiMalformedResponseData)),
    PDP_ERROR_API_MANAGED_ERROR(MainAppModule.mainApp().getString(R.string.pdpErrorApiManagedError)),
    PDP_ERROR_API_RESPONSE_TIMEOUT(MainAppModule.mainApp().getString(R.string.pdpErrorApiResponseTimeout)),
    PDP_ERROR_NETWORK_CONNECTION(MainAppModule.mainApp().getString(R.string.pdpErrorNetworkConnection)),
    PDP_ERROR_UNKNOWN(MainAppModule.mainApp().getString(R.string.pdpErrorUnknown)),
    PDP_TOAST_ALREADY_PURCHASED(MainAppModule.mainApp().getString(R.string.pdpToastAlreadyPurchased)),
    PDP_TOAST_ALREADY_RENTED(MainAppModule.mainApp().getString(R.string.pdpToastAlreadyRented)),
    PLAYBACK_ERROR_API_INVALID_ENDPOINT(MainAppModule.mainApp().getString(R.string.playbackErrorApiInvalidEndpoint)),
    PLAYBACK_ERROR_API_MALFORMED_RESPONSE_DATA(MainAppModule.mainApp().getString(R.string.playbackErrorApiMalformedResponseData)),
    PLAYBACK_ERROR_API_RESPONSE_TIMEOUT(MainAppModule.mainApp().getString(R.string.playbackErrorApiResponseTimeout)),
    PLAYBACK_ERROR_NETWORK_CONNECTION(MainAppModule.mainApp().getString(R.string.playbackErrorNetworkConnection)),
    PLAYBACK_ERROR_UNKNOWN(MainAppModule.mainApp().getString(R.string.playbackErrorUnknown)),
    PLEASE_TYPE_MESSAGE_TO_SEND(MainAppModule.mainApp().getString(R.string.pleaseTypeMessageToSend)),
    RENTAL_EXPIRED(MainAppModule.mainApp().getString(R.string.rentalExpired)),
    RESTRICTED_APP_INSTALLED_ERROR(MainAppModule.mainApp().getString(R.string.restrictedAppInstalledError)),
    SEND_MESSAGE_WITH_NO_SUBJECT(MainAppModule.mainApp().getString(R.string.sendMessageWithNoSubject)),
    SIGN_IN_ERROR_NETWORK_CONNECTION(MainAppModule.mainApp().getString(R.string.signInErrorNetworkConnection)),
    SIGN_IN_ERROR_NETWORK_PROTOCOL(MainAppModule.mainApp().getString(R.string.signInErrorNetworkProtocol)),
    TRAILER_ERROR_API_INVALID_ENDPOINT(MainAppModule.mainApp().getString(R.string.trailerErrorApiInvalidEndpoint)),
    TRAILER_ERROR_API_MALFORMED_RESPONSE_DATA(MainAppModule.mainApp().getString(R.string.trailerErrorApiMalformedResponseData)),
    TRAILER_ERROR_API_MANAGED_ERROR(MainAppModule.mainApp().getString(R.string.trailerErrorApiManagedError)),
    TRAILER_ERROR_API_RESPONSE_TIMEOUT(MainAppModule.mainApp().getString(R.string.trailerErrorApiResponseTimeout)),
    TRAILER_ERROR_NETWORK_CONNECTION(MainAppModule.mainApp().getString(R.string.trailerErrorNetworkConnection)),
    TRAILER_ERROR_UNKNOWN(MainAppModule.mainApp().getString(R.string.trailerErrorUnknown)),
    TRANSACT_ERROR_API_INVALID_ENDPOINT(MainAppModule.mainApp().getString(R.string.transactErrorApiInvalidEndpoint)),
    TRANSACT_ERROR_API_MALFORMED_RESPONSE_DATA(MainAppModule.mainApp().getString(R.string.transactErrorApiMalformedResponseData)),
    TRANSACT_ERROR_API_MANAGED_ERROR(MainAppModule.mainApp().getString(R.string.transactErrorApiManagedError)),
    TRANSACT_ERROR_API_RESPONSE_TIMEOUT(MainAppModule.mainApp().getString(R.string.transactErrorApiResponseTimeout)),
    TRANSACT_ERROR_NETWORK_CONNECTION(MainAppModule.mainApp().getString(R.string.transactErrorNetworkConnection)),
    TRANSACT_ERROR_UNKNOWN(MainAppModule.mainApp().getString(R.string.transactErrorUnknown)),
    /**
     * Although it contains a digit, this name starts with letters, so it fails the C+\d+ test and
     * reports its full name.
     */
    YOU_ARE_CURRENTLY_ON_3G(MainAppModule.mainApp().getString(R.string.youAreCurrentlyOn3g));


    /**
     * Resolved once at class initialization and never updated, so a locale change made afterwards
     * is not reflected.
     */
    private final String message;

    AnalyticsForErrorMessage(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    // The error code is the digits of a C or CC constant's name, otherwise the whole name
    public String getCode() {
        // For example, C1307 gives "1307", CC2103 gives "2103", and INVALID_EMAIL_ADDRESS stays
        // "INVALID_EMAIL_ADDRESS"; for a matching name, replaceAll only strips the leading C or
        // CC.
        return name().matches("C+\\d+") ? name().replaceAll("\\D+", "") : name();
    }

    public void setAnalyticsMessageForErrors() {
        // In debug environments nothing is reported at all.
        if (EnvironmentHelper.isDebug()) {
            return;
        }

        // Starts a new context, puts the code and the message on it, then records them with
        // trackState.
        AnalyticsModule.analytics()
                .newContext()
                .put(AnalyticDataKey.ERROR_CODE, getCode())
                .put(AnalyticDataKey.ERROR_CODE_MESSAGE, message)
                .trackState();
    }

}
