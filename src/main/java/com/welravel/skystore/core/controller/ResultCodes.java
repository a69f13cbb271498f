/*
 * Integer result codes naming the choice or outcome that a screen or dialog reports back, such as
 * cancel, retry, play, download, sort and filter actions. All values run from 2 to 81, well below
 * the request codes in RequestCodes, so a request code and a result code never share a number.
 */
package com.welravel.skystore.core.controller;

/**
 * The smallest value is 2, so none coincides with Android's Activity.RESULT_OK (-1),
 * RESULT_CANCELED (0) or RESULT_FIRST_USER (1).
 */
public class ResultCodes {

    public static final int CANCEL = 2;

    public static final int MOVIE_DETAILS = 7;

    public static final int DOWNLOAD_CANCEL = 4;

    public static final int SEND_TO_STB = 6;

    public static final int DOWNLOAD_START_ON_WIFI = 5;

    public static final int REFRESH_DATA = 3;

    public static final int DELETE_DOWNLOADS = 8;

    public static final int GO_TO_SETTINGS = 9;

    public static final int LOGOUT = 10;

    public static final int DOWNLOAD_PAUSE = 11;

    public static final int DOWNLOAD_RESUME = 12;

    public static final int PLAY = 13;

    public static final int RETRY = 14;

    public static final int CONFIRM_DOWNLOAD_MOBILE_DATA = 15;

    public static final int SORT_LATEST = 16;

    public static final int SORT_TITLE = 17;

    public static final int FILTER_ALL = 18;

    public static final int FILTER_BUY = 19;

    public static final int FILTER_RENT = 20;

    public static final int PLAY_RESUME = 22;

    public static final int LOGIN = 26;

    public static final int GO_TO_DOWNLOADS = 29;

    public static final int ERROR = 30;

    public static final int GO_TO_DEVICE_MANAGEMENT = 31;

    public static final int CONTINUE = 32;

    public static final int GO_TO_FAQS = 33;

    public static final int OK = 35;

    public static final int SEND_EMAIL = 36;

    public static final int GO_TO_BROWSE = 37;

    public static final int RATE_APP = 39;

    public static final int IGNORE = 40;

    public static final int DOWNLOADED_ALREADY_EXISTS = 41;

    public static final int UPDATE = 42;

    public static final int DOWNLOAD_SD = 43;

    public static final int DOWNLOAD_HD = 44;

    public static final int ACTIONS_PENDING = 45;

    public static final int GOTO_STREAMING_DOWNLOADS = 46;

    public static final int PENDING_ACTIONS_FAILED = 68;

    public static final int PENDING_ACTIONS_SUCCESS = 69;

    public static final int MPP_REQUEST_FAILED = 70;

    public static final int PENDING_ACTIONS_REQUEST_FAILED = 71;

    public static final int TERMS_AND_CONDITIONS_ACCEPT_FAILED = 72;

    public static final int UPDATE_GOOGLE_PLAY_SERVICE = 73;

    public static final int BARCLAYS_CALLBACK_FAIL = 74;

    public static final int BARCLAYS_CARD_ERROR_RETRY = 75;

    public static final int BARCLAYS_CARD_ERROR_CANCEL = 76;

    public static final int SECURE_PROTOCOL_CALLBACK_SUCCESS = 77;

    public static final int SECURE_PROTOCOL_CALLBACK_CANCEL = 78;

    public static final int WISHLIST_FAILED = 79;

    public static final int VERSION_UPDATE = 80;

    public static final int VERSION_UPDATE_CANCEL = 81;

    /**
     * From here the declared values drop back into the 48 to 65 range after the codes from 68
     * upward, so scan the full list before choosing a value for a new code.
     */
    public static final int GO_TO_TERMS_AND_CONDITIONS = 58;

    public static final int PLAY_AFTER_ACCEPT = 59;

    public static final int APPROVED_NEW_PROMO_CODE = 64;

    public static final int CANCEL_NEW_PROMO_CODE = 63;

    public static final int NO_STATE = 57;

    public static final int LINK_YOUR_ACCOUNT_LATER_CODE = 65;

    /**
     * GENERIC_DIALOG_OK and GENERIC_DIALOG_CANCEL are 61 and 62, separate from the plain OK (35)
     * and CANCEL (2), so a handler that checks one pair does not match the other.
     */
    public static final int GENERIC_DIALOG_OK = 61;

    public static final int GENERIC_DIALOG_CANCEL = 62;

    public static final int DOWNLOAD_START_ON_3G = 80;

    public static final int DOWNLOAD_RESUME_ON_3G = 81;

    public static final int ARCHIVE_DOWNLOAD = 56;

    public static final int DOWNLOAD_PDP_FALLBACK = 54;

    /**
     * FILTER_DOWNLOADS, FILTER_ENTERTAINMENT and FILTER_MOVIES count down from 50 to 48 as
     * declared, and are distinct from the FILTER_ALL, FILTER_BUY and FILTER_RENT values 18 to 20.
     */
    public static final int FILTER_DOWNLOADS = 50;

    public static final int FILTER_ENTERTAINMENT = 49;

    public static final int FILTER_MOVIES = 48;

    public static final int RESET = 55;

    public static final int RETRY_DOWNLOAD = 53;

}
