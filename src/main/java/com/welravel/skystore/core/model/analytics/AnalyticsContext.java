/*
 * Defines the string values that fill analytics hit parameters, and a fluent contract for building
 * and sending hits. Callers chain put, addAttributes, addVideoAttributes or addTitleType, each of
 * which returns an AnalyticsContext. They then call trackState, trackAction or
 * trackActionWithoutLink to track what was added. The constants are grouped by the parameter they
 * suit: S0_ and S1_ for section levels, ACTION_ for actions, LINK_NAME_ and LINK_AREA_ for link
 * fields, and further groups for customer, purchase, origin and title types. newContext yields a
 * fresh context, and newUser deletes user related data.
 */
package com.welravel.skystore.core.model.analytics;

import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;

/**
 * Action-based context to send analytics values.
 *
 */
public interface AnalyticsContext {

    /**
     * Section 0 values name the top-level area of a hit. The exact text is what gets reported, so
     * renaming a value changes reported data.
     */
    public static final String S0_APP_STARTUP = "appStartup";
    public static final String S0_GLOBAL_NAVIGATION = "global_navigation";
    public static final String S0_PLP = "plp";
    public static final String S0_PIN_SETUP = "pinSetup";
    public static final String S0_ALERT_DIALOG = "alert_dialog";
    public static final String S0_ALERT_TOAST = "alert_toast ";
    public static final String S0_PDP = "pdp";
    public static final String S0_TRANSACT = "transact";
    /**
     * Holds the same text as S0_TRANSACT, so a hit built with either constant carries an identical
     * section 0 value.
     */
    public static final String S0_ORDER_CONFIRMATION = "transact";
    public static final String S0_SKY_ID = "skyid";
    public static final String S0_SIGN_UP = "signup";
    public static final String S0_SIGN_IN = "signin";
    public static final String S0_SIGN_OUT = "signout";
    public static final String S0_PLAYBACK = "playback";
    public static final String S0_DOWNLOAD_SERVICE = "downloadService";
    public static final String S0_MY_LIBRARY = "mylibrary";
    public static final String S0_SEARCH = "search";
    public static final String S0_SETTINGS = "settings";

    public static final String CONTENT_TYPE_DEFAULT = "text";

    /**
     * Section 1 values, one level below section 0.
     */
    public static final String S1_NAVIGATION = "navigation";
    public static final String S1_PIN_VALIDATE = "pin_validate";
    public static final String S1_ADULT_PIN_VALIDATE = "adult_pin_validate";
    public static final String TITLE_MOVIES = "Movies";
    public static final String TITLE_TV = "Tv";
    /**
     * LINK_AREA_ values name where a tapped link sits; several share their text with section
     * values, e.g. "transact", "search" and "mylibrary".
     */
    public static final String LINK_AREA_BURGER_MENU = "burger_menu";
    public static final String LINK_AREA_TRANSACT = "transact";
    public static final String LINK_AREA_SEARCH = "search";
    public static final String LINK_AREA_MY_LIBRARY = "mylibrary";
    public static final String LINK_AREA_MOVIE_DETAIL = "moviedetail";
    public static final String LINK_AREA_BURGER_MENU_NAVIGATION = "burger_menu_navigation";

    /**
     * The checkout flow reports "checkout" and then "confirmation" at section 1.
     */
    public static final String S1_TRANSACT_SUMMARY = "checkout";
    public static final String S1_TRANSACT_CONFIRMATION = "confirmation";
    public static final String S1_MOVIE_DETAIL = "moviedetail";
    public static final String S1_SEARCH_RESULTS = "searchresults";
    /**
     * The spaces in "filter added" and "sort added" are part of the value and are sent as written.
     */
    public static final String S1_FILTER_PAGE = "filter added";
    public static final String ACTION_APPLY_FILTER = "applyFilter";
    public static final String ACTION_CLEAR_ALL_FILTER = "clearAll";
    public static final String S1_SORT_ADDED = "sort added";
    public static final String S1_SUCCESS = "success";
    /**
     * Action values mix spaced text ("on load", "buy confirmation") with joined words
     * ("downloadstart"). Each string must match exactly what reporting expects.
     */
    public static final String ACTION_ON_LOAD = "on load";
    public static final String ACTION_BUY = "buy";
    public static final String ACTION_RENT = "rent";
    public static final String ACTION_BUY_CONFIRMATION = "buy confirmation";
    public static final String ACTION_RENT_CONFIRMATION = "rent confirmation";
    public static final String ACTION_ENDOFCONTENT = "complete";
    public static final String ACTION_ROTATE = "rotate";
    public static final String S1_REMOTE_DOWNLOAD = "remotedownload";
    public static final String ACTION_SENDSTB = "sendstb";

    /**
     * Offer code values come in different cases: the "sc" pair, capitalised action names such as
     * "Add Offer Code", and the lower-case link names further down.
     */
    public static final String ADD_OFFER_CODE_OPEN = "scOpen";
    public static final String ADD_OFFER_CODE_CLOSE = "scClose";
    public static final String ACTION_ADD_OFFER_CODE = "Add Offer Code";
    public static final String ACTION_REMOVE_PROMO_CODE = "Remove Offer Code";
    public static final String ACTION_APPLY_PROMO_CODE = "Apply";

    /**
     * Values for the videoType key, which separate a trailer from full content.
     */
    public static final String LINK_NAME_VIDEOTYPE_TRAILER = "trailer";
    public static final String LINK_NAME_VIDEOTYPE_FULL = "full content";

    /**
     * Values for the customerType key.
     */
    public static final String CUSTOMER_TYPE_EXISTING = "existing";
    public static final String CUSTOMER_TYPE_PROSPECT = "prospect";
    public static final String CUSTOMER_TYPE_VANILLA = "vanilla";

    /**
     * PURCHASE_TYPE_ and PURCHASE_DISPLAY_ share the texts "buy" and "rent"; only
     * PURCHASE_DISPLAY_RENT_OR_BUY combines them.
     */
    public static final String PURCHASE_TYPE_PURCHASE = "buy";
    public static final String PURCHASE_TYPE_RENTED = "rent";

    public static final String PURCHASE_DISPLAY_RENT = "rent";
    public static final String PURCHASE_DISPLAY_BUY = "buy";
    public static final String PURCHASE_DISPLAY_RENT_OR_BUY = "rentorbuy";

    /**
     * Play origins reuse section 0 texts: "pdp", "mylibrary" and "transact".
     */
    public static final String PLAY_ORIGIN_PDP = "pdp";
    public static final String PLAY_ORIGIN_MY_LIBRARY = "mylibrary";
    public static final String PLAY_ORIGIN_TRANSACT = "transact";

    public static final String ORDERS_ORIGIN_PDP = "pdp";

    /**
     * Origin value used when an action started from a deep link.
     */
    public static final String ORIGIN_DEEPLINK = "deeplink";

    /**
     * ACTION_PLAY_TRAILER and LINK_NAME_PLAY_TRAILER share the text "watchtrailer".
     */
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PLAY_TRAILER = "watchtrailer";
    public static final String ACTION_PLAYLINK = "playlink";

    /**
     * Playback action values; the matching LINK_NAME_PLAYBACK_ constants below carry the same
     * text.
     */
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_RESUME = "resume";

    /**
     * Download action values. A delete is reported as "archive", and LINK_NAME_DOWNLOAD_DELETE
     * carries the same text.
     */
    public static final String ACTION_DOWNLOAD_START = "downloadstart";
    public static final String ACTION_DOWNLOAD_PAUSE = "downloadpause";
    public static final String ACTION_DOWNLOAD_RESUME = "downloadresume";
    public static final String ACTION_DOWNLOAD_CANCEL = "downloadcancel";
    public static final String ACTION_DOWNLOAD_DELETE = "archive";
    public static final String ACTION_FILTERS_SHOW_LESS = "showLess";
    public static final String ACTION_FILTERS_SHOW_MORE = "showMore";
    public static final String ACTION_RESUME_PLAY = "resumeplay";
    public static final String ACTION_SELECT_ADDRESS = "selectaddress";
    public static final String ACTION_META = "meta";

    /**
     * Section 1 steps of the address flow, from picking a saved address to entering a new one.
     */
    public static final String S1_NEW_ADDRESS_COUNTRY_SELECT = "new_address_country_select";
    public static final String S1_SELECT_ADDRESS = "select_address";
    public static final String S1_NEW_ADDRESS_SELECT = "new_address_select";
    public static final String S1_NEW_ADDRESS_ENTER = "new_address_enter";

    /**
     * Has the same text as S1_SELECT_ADDRESS, so link and section values match for this screen.
     */
    public static final String LINK_NAME_SELECT_ADDRESS = "select_address";
    public static final String LINK_NAME_PLAY_TRAILER = "watchtrailer";
    public static final String LINK_NAME_PLAYBACK_PLAY = "play";

    /**
     * ACTION_RESUME_PLAY and LINK_NAME_PLAYBACK_RESUMEPLAY share "resumeplay", and
     * ACTION_ENDOFCONTENT and LINK_NAME_PLAYBACK_ENDCONTENT share "complete".
     */
    public static final String LINK_NAME_PLAYBACK_PAUSE = "pause";
    public static final String LINK_NAME_PLAYBACK_RESUMEPLAY = "resumeplay";
    public static final String LINK_NAME_PLAYBACK_ENDCONTENT = "complete";

    public static final String LINK_NAME_BACK = "back";

    /**
     * Link names for the three play-next controls; two of them contain spaces.
     */
    public static final String LINK_NAME_PLAYNEXT_TOOLBAR = "toolbar";
    public static final String LINK_NAME_PLAYNEXT_SLIDER = "visual cue";
    public static final String LINK_NAME_PLAYNEXT_MAIN = "expanded visual cue";

    /**
     * Link names for switching between episode and movie lists.
     */
    public static final String LINK_NAME_EPISODES = "episodes";
    public static final String LINK_NAME_MOVIES = "movies";

    /**
     * Download link names match the ACTION_DOWNLOAD_ texts above, including "archive" for delete.
     */
    public static final String LINK_NAME_DOWNLOAD = "download";
    public static final String LINK_NAME_PLAY = "play";
    public static final String LINK_NAME_DOWNLOAD_CANCEL = "downloadcancel";
    public static final String LINK_NAME_DOWNLOAD_PAUSE = "downloadpause";
    public static final String LINK_NAME_DOWNLOAD_DELETE = "archive";
    public static final String LINK_NAME_DOWNLOAD_RESUME = "downloadresume";
    /**
     * Show more and show less are spaced here but camel-case in ACTION_FILTERS_SHOW_MORE and
     * ACTION_FILTERS_SHOW_LESS.
     */
    public static final String LINK_NAME_SHOW_MORE = "show more";
    public static final String LINK_NAME_SHOW_LESS = "show less";
    public static final String LINK_NAME_RESUME = "resume";
    public static final String LINK_NAME_SEND_STB = "sendstb";
    public static final String LINK_NAME_EXPAND = "expand";
    public static final String LINK_NAME_COLLAPSE = "collapse";
    /**
     * Synopsis toggle values, distinct from the plain expand and collapse link names above.
     */
    public static final String SYNOPSIS_EXPANDED = "expand synopsis";
    public static final String SYNOPSIS_COLLAPSED = "collapse synopsis";
    /**
     * Offer code link names are underscored and lower-case, unlike the capitalised ACTION_ forms.
     */
    public static final String LINK_NAME_PROMO_CODE_ADDED = "promo_code_added_success";
    public static final String LINK_NAME_OFFER_CODE = "add_offer_code";
    public static final String LINK_NAME_REMOVE_OFFER_CODE = "remove_offer_code";
    public static final String LINK_NAME_APPLY_PROMO_CODE = "apply";
    public static final String LINK_NAME_TERMS_CONDITIONS = "terms_conditions";

    public static final String LINK_NAME_FAQ = "faq";
    /**
     * Separators for packing several items into one value: "|" between items, ";" between
     * sub-items, "/" inside paths. For example, items "a;b" and "c" join as "a;b|c".
     */
    public static final String ITEM_SEPARATOR = "|";
    public static final String SUBITEM_SEPARATOR = ";";
    public static final String PATH_SEPARATOR = "/";
    /**
     * Title type values; TITLE_TYPE_SKU covers single items, and the box-set values split TV from
     * movies.
     */
    public static final String TITLE_TYPE_TV_BOXSET = "tv-box-set";
    public static final String TITLE_TYPE_MOVIE_BOXSET = "movie-box-set";
    public static final String TITLE_TYPE_SKU = "sku";
    /**
     * Link names for entries in the settings area.
     */
    public static final String LINK_NAME_OTHER_APPS = "other_apps";
    public static final String LINK_NAME_LICENSES = "licenses";
    public static final String LINK_NAME_PRIVACY = "privacy";
    public static final String LINK_NAME_RATE_APP = "rate_app";
    public static final String LINK_NAME_EMAIL_US = "email_us";
    public static final String LINK_NAME_SIGN_OUT = "sign_out";
    public static final String LINK_NAME_SIGN_IN = "sign_in";
    public static final String LINK_NAME_SKY_ACCOUNT = "sky_account";
    public static final String LINK_NAME_STREAMING_AUTO_PLAY = "streaming_auto_play";
    public static final String LINK_NAME_STREAMING_DOWNLOADS = "streaming_downloads";
    /**
     * Section 0 values for the FAQ and email screens share their text with LINK_NAME_FAQ and
     * LINK_NAME_EMAIL_US.
     */
    public static final String S0_FAQ = "faq";
    public static final String S0_EMAIL_US = "email_us";
    public static final String LINK_NAME_USER_INFO = "user_info";
    /**
     * Section 0 values reported when the change-details and link-account flows finish.
     */
    public static final String S0_CHANGE_DETAILS_COMPLETE = "change_details_complete";
    public static final String LINK_NAME_LINK_ACCOUNT = "link_account";
    public static final String S0_LINK_ACCOUNT_COMPLETE = "link_account_complete";
    /**
     * Values for the technicalMessage key, describing why a download changed state.
     */
    public static final String TECHNICAL_WAITING_FOR_NETWORK = "waiting-for-network";
    public static final String TECHNICAL_AUTO = "auto";
    public static final String TECHNICAL_USER = "user";
    public static final String TECHNICAL_FAILED = "failed";
    /**
     * Values for the loginStatus key; the space inside each is part of the value.
     */
    public static final String LOGGED_OUT = "logged out";
    public static final String LOGGED_IN = "logged in";
    // Search analytics
    public static final String META_ACTOR = "meta_actor";
    public static final String META_DIRECTOR = "meta_director";
    public static final String META_GENRE = "meta_genre";
    public static final String META_SYNOPSIS = "meta_synopsis";
    /**
     * Link names that record how a search was entered: from a suggestion, from the dropdown,
     * typed, or spelling corrected.
     */
    public static final String LINK_NAME_SUGGESTION_SEARCH = "suggestion_search";
    public static final String LINK_NAME_SEARCH_DROPDOWN_TYPED = "search_dropdown_typed";
    public static final String LINK_NAME_TYPED_SEARCH = "typed_search";
    public static final String LINK_NAME_SPELLING_CORRECTED_SEARCH = "spelling_corrected_search";
    // Chromecast analytics
    public static final String CHROMECAST_CONNECTED = "chromecast_connected";
    public static final String CHROMECAST_AVAILABLE = "chromecast_available";
    public static final String CHROMECAST_DISCONNECTED = "chromecast_disconnected";
    public static final String CHROMECAST_PLAYING = "chromecast_playing";

    /**
     * These link values use spaces, while the CHROMECAST_ values above use underscores and match
     * the key strings of the chromecast constants in AnalyticDataKey.
     */
    public static final String LINK_CHROMECAST_CONNECTED = "chromecast connected";
    public static final String LINK_CHROMECAST_AVAILABLE = "chromecast available";
    public static final String LINK_CHROMECAST_DISCONNECTED = "chromecast disconnected";
    public static final String LINK_CHROMECAST_PLAYING = "chromecast playing";
    /**
     * Link name for the "find out more" link.
     */
    public static final String LINK_NAME_FIND_OUT_MORE = "find_out_more";
    /**
     * Even without "public", these are public static final, since every field declared in an
     * interface is.
     */
    static final String PORTRAIT = "portrait";
    static final String LANDSCAPE = "landscape";
    static final String ORIENTATION = "orientation";

    /**
     * Add the section, section 2 and time attributes for the next tracking occurrence.
     *
     * @return The action context
     */
    public AnalyticsContext addAttributes(int section0Attr, int section1Attr, String section2Attr, String dayHoursMinutes);
    /**
     * Takes the two section levels as ints, like addAttributes, but takes a video type and title
     * in place of section 2 and time. It returns a context so calls can chain.
     */
    public AnalyticsContext addVideoAttributes(int section0Attr, int section1Attr, String videoType, String title);

    /**
     * Returns a context for chaining, like the other add methods. The TITLE_TYPE_ constants above
     * are the string title types this interface offers.
     */
    public AnalyticsContext addTitleType(AssetType assetType, CatalogSectionType catalogSectionType);

    /**
     * Tracks the state of the current analytics context.
     */
    public void trackState();

    /**
     * Add an attribute to be sent for the next tracking occurrence.
     *
     * @param key   Key of the attribute
     * @param value Value of the attribute
     * @return The action context
     */
    public AnalyticsContext put(AnalyticDataKey key, String value);

    /**
     * Track the next action added with the analytics context.
     */
    public void trackAction();

    /**
     * Create a new action context
     *
     * @return The new action context
     */
    public AnalyticsContext newContext();

    /**
     * Track the next action added with the analytics context, without the link field.
     */
    public void trackActionWithoutLink();

    /**
     * Get the value corresponding to the key in the current active context
     *
     * @return The value corresponding to the key in the current active context
     */
    public String get(AnalyticDataKey key);

    /**
     *  Delete user related data
     */
    public void newUser();
}
