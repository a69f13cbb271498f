/*
 * Central set of integer request codes, one per constant, each value distinct and all between 1000
 * and 1052; SkyDownloadNotifier passes NOTIFICATION_REQUEST_CODE as the request code of its
 * PendingIntents.
 */
package com.welravel.skystore.core.controller;

/**
 * Values are neither in declaration order nor contiguous, so check the whole list for a clash
 * before adding a code rather than taking the number after the last line.
 */
public class RequestCodes {

    public static final int FETCH_VIDEO_DATA_REQUEST_CODE = 1001;

    public static final int STB_REQUEST_CODE = 1002;

    /**
     * Used by both PendingIntents that SkyDownloadNotifier builds, for the downloads browse intent
     * and the programme details intent; with FLAG_UPDATE_CURRENT, an existing PendingIntent
     * matching this code and intent gets its extras replaced.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 1003;

    public static final int SETTINGS_REQUEST_CODE = 1004;

    public static final int ERROR_REQUEST_CODE = 1005;

    /**
     * This is the lowest value in the set, although it is declared after 1001 to 1005.
     */
    public static final int TRANSACT_REQUEST_CODE = 1000;

    public static final int PDP_REQUEST_CODE = 1009;

    public static final int GET_VIDEO_DATA_REQUEST_CODE = 1010;

    public static final int USER_INFO_REQUEST_CODE = 1011;

    public static final int FOM_REQUEST_CODE = 1012;

    public static final int SKY_LINK_REQUEST_CODE = 1014;

    public static final int PLAYBACK_REQUEST_CODE = 1016;

    public static final int ADDRESS_REQUEST_CODE = 1017;

    public static final int DOWNLOAD_REQUEST_CODE = 1019;

    public static final int PDP_OR_VIDEO_REQUEST_CODE = 1020;

    public static final int DEV_ADMIN_REQUEST_CODE = 1024;

    public static final int DEV_ADMIN_TOGGLE_LABELS_REQUEST_CODE = 1025;

    public static final int DEV_ADMIN_TOGGLE_ERROR_REQUEST_CODE = 1026;

    public static final int FILTERING_ACTIVITY_REQUEST = 1027;

    public static final int CHANGE_CONTRACT_REQUEST_CODE = 1028;

    public static final int ADULT_PIN_SET_REQUEST = 1031;

    public static final int PIN_SETUP = 1032;

    /**
     * Declared after 1031 and 1032 but numerically below them.
     */
    public static final int TRANSACT_PIN_VALIDATE = 1030;

    public static final int EMAIL_US_RETRY = 1033;

    public static final int PENDING_ACTION_MPP_OR_DW = 1034;

    public static final int EMPTY_EMAIL_SUBJECT_REQUEST_CODE = 1035;

    public static final int EMAIL_SENT_REQUEST_CODE = 1036;

    public static final int DELETE_DIALOG_REQUEST_CODE = 1038;

    public static final int SIGN_OUT_WARNING_DIALOG_REQUEST_CODE = 1039;

    public static final int PROMO_CODE_ERROR_LINK_ACCOUNT = 1040;

    public static final int PROMO_CODE_PREVIOUS_DISCOUNT = 1041;

    public static final int AUTHENTICATOR_REQUEST_CODE = 1042;

    public static final int PENDING_ACTIONS_CONTROLLER = 1043;

    public static final int CHROME_CAST_UPDATE_PLAY_SERVICES = 1044;

    public static final int CHROME_CAST_DISABLE_SERVICES = 1045;

    public static final int BARCLAYS_CARD_ERROR_DIALOG = 1046;

    public static final int SECURE_PROTOCOL_WEB_VIEW = 1047;

    public static final int WISHLIST_REQUEST_CODE = 1048;

    public static final int BROWSE_WISHLIST_CODE = 1049;

    public static final int DOWNLOAD_ON_3G_DIALOG_REQUEST_CODE = 1050;

    public static final int INITIAL_MODAL = 1051;

    public static final int OS_VERSION_UPDATE_REQUEST_CODE = 1052;
}
