/*
 * Maps each analytics parameter to the text key sent with a hit. Most constants carry an explicit
 * key string through the one-argument constructor. LINK_AREA, LINK_NAME, LINK_MODULE, LINK_POD and
 * ACTION use the no-argument constructor instead, so their key stays null and toString falls back
 * to the constant name.
 */
package com.welravel.skystore.core.model.analytics;

/**
 * Keys used for the different parameters sent in an hit.
 */
public enum AnalyticDataKey {
    SECTION_0("section0"),
    SECTION_1("section1"),
    SECTION_2("section2"),

    DAY_HOUR_MINUTE("day_hour_minute"),
    PROFILE_ID("profile_id"),

    CONTENT_TYPE("contentType"),
    CONTENT_TITLE("contentTitle"),
    TITLE("title"),
    TITLE_TYPE("titleType"),
    FRANCHISE_TITLE("franchiseTitle"),
    VIDEO_TITLE("videoTitle"),
    VIDEO_TYPE("videoType"),

    LINK_DETAILS("linkDetails"),
    /**
     * These four, and ACTION below, have no key string: getDataKey returns null for them, while
     * toString yields the enum name, e.g. "LINK_AREA".
     */
    LINK_AREA,
    LINK_NAME,
    LINK_MODULE,
    LINK_POD,

    ACTION,

    PURCHASE_DISPLAY("purchasedisplay"),
    PURCHASE_TYPE("purchaseType"),

    SEARCH_TERM("searchTerm"),
    SEARCH_RESULTS("searchResults"),
    SEARCH_TYPE("searchType"),

    CUSTOMER_TYPE("customerType"),
    CHANGE_ADDRESS("changeAddress"),
    CAN_SEND_TO_STB("canSendToStb"),
    NUMBER_OF_DEVICES("numberOfDevices"),

    PAYMENT_PIN_SETTING("paymentPinSetting"),

    PURCHASE_ORIGIN("purchaseOrigin"),
    CAMPAIGN("campaign_id"),
    PLAY_ORIGIN("playOrigin"),
    ORDER_ORIGIN("ordersOrigin"),

    FILTER_SELECT("filterSelect"),
    SORT_SELECTED("sortSelected"),

    PIN_ENTERED("pinEntered"),

    URL("url"),

    APP_VERSION("appVersion"),
    DEVICE_NAME("deviceName"),
    OS_VERSION("osVersion"),

    MOVIE("movie"),
    CATALOG("catalog"),
    ALERT_TYPE("alertType"),
    PRODUCTS("&&products"),
    PRICE("price"), QUANTITY("quantity"), ALERT_MESSAGE("alertMessage"), TRANSACT_ACTION("transactAction"),

    FAQ_TITLE("faqTitle"), CART("cart"), DOWNLOAD_TYPE("downloadType"), DOWNLOADED("downloaded"),
    TECHNICAL_MESSAGE("technicalMessage"),

    DELETED_ITEM_COUNT("deletedItemCount"),

    SEASON_NUMBER("season"),
    EPISODE_NUMBER("episode"),
    EPISODES_WATCHED("episodesWatched"),
    ERROR_CODE("error"),
    ERROR_CODE_MESSAGE("errorMessage"),
    RRD_ANALYTICS_MESSAGE("remoteDownloadSuccess"),
    RRD_ANALYTICS_FIND_OUT_MORE("remoteDownloadFindOutMore"),

    LOGIN_STATUS("loginStatus"),
    PAYMENT_MODE("payment_mode"),
    VOUCHER_ID("voucherID"),
    TEST_AND_TARGET("page.testVersion"),
    PRICING_CAMPAIGN_ID ("pricingCampaignid"),

    CHROMECAST_CONNECTED ("chromecast_connected"),
    CHROMECAST_AVAILABLE ("chromecast_available"),
    CHROMECAST_DISCONNECTED ("chromecast_disconnected"),
    CHROMECAST_PLAYING ("chromecast_playing"),
    CHROMECASTMODEL ("chromecast_model")
    ;

    /**
     * Leaves dataKey null, for the constants declared without a key string.
     */
    AnalyticDataKey() {

    }

    AnalyticDataKey(final String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * @return The key sent with a hit, or null if the constant has none.
     */
    public String getDataKey() {
        return dataKey;
    }

    @Override
    public String toString() {
        // Falls back to the enum name when no key was given, so toString never returns null:
        // SECTION_0 gives "section0", ACTION gives "ACTION".
        return dataKey == null ? super.toString() : dataKey;
    }

    /**
     * Set only by the one-argument constructor and never reassigned afterwards.
     */
    private String dataKey;
}
