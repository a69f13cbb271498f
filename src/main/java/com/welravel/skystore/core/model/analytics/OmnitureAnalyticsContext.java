/*
 * Collects analytics key/value pairs in a per-context map and, on trackState, trackAction or
 * trackActionWithoutLink, adds time, customer type, product, experience name and profile id. It
 * then builds a "skystore/section0/section1/section2" path and sends the entries to Adobe Mobile
 * Analytics, also writing a TestFairy checkpoint. lastProduct, lastPrice and buyRentClicked are
 * static and shared by every instance. A title and price seen on a pdp page therefore carry into
 * later transact pages, and a buy or rent action changes later customer types until newUser.
 * Sending happens only when both preference toggles allow it.
 */
package com.welravel.skystore.core.model.analytics;

import com.adobe.mobile.Analytics;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.util.TestFairy;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The main implementation of the Analytics many of the details of the client analytics libraries (@com.adobe.mobile.Analytics) are dealt with here
 */
public class OmnitureAnalyticsContext implements AnalyticsContext {

    private static final String PROFILE_ID_NAME = "profileId";
    private static final String SKYSTORE = "skystore";
    private static final String DEFAULT_ACTION = "on click";
    public static final String QUANTITY = "1";

    /**
     * Values are never null because put turns null into "", but get returns null for absent keys;
     * newContext replaces this field with a copy.
     */
    protected Map<AnalyticDataKey, String> dataMap = new HashMap<>();

    private static String lastProduct = "";
    private static String lastPrice = "";
    private static boolean buyRentClicked = false;

    private final SkyPreferences preferences;
    private final TimeFormatter timeFormatter;

    public OmnitureAnalyticsContext(SkyPreferences preferences, TimeFormatter timeFormatter) {
        this.preferences = preferences;
        this.timeFormatter = timeFormatter;
    }

    @Override
    public AnalyticsContext newContext() {
        OmnitureAnalyticsContext newContext = new OmnitureAnalyticsContext(preferences, timeFormatter);
        // The copy lets the new context be changed without touching this one, while the static
        // product, price and buy/rent state stays shared.
        newContext.dataMap = new HashMap<>(dataMap);
        return newContext;
    }

    @Override
    public AnalyticsContext put(AnalyticDataKey key, String value) {
        // A null value becomes "", so the key still counts as present to containsKey and to the !=
        // null checks in trackAction, yet addIfPresent and addToPath skip it. For example, an
        // empty CONTENT_TITLE blocks the TITLE fallback in the link details.
        if (value == null) {
            value = "";
        }
        dataMap.put(key, value);
        return this;
    }

    @Override
    public String get(AnalyticDataKey key) {
        return dataMap.get(key);
    }

    /**
     * Precedence: a stored profile id gives "existing", otherwise an earlier buy or rent action
     * gives "prospect", otherwise "vanilla"; this is recomputed on every tracking call.
     */
    private void addCustomerType() {
        if (preferences.getString(PROFILE_ID_NAME, null) != null) {
            dataMap.put(AnalyticDataKey.CUSTOMER_TYPE, "existing");
        } else if (buyRentClicked) {
            dataMap.put(AnalyticDataKey.CUSTOMER_TYPE, "prospect");
        } else {
            dataMap.put(AnalyticDataKey.CUSTOMER_TYPE, "vanilla");
        }
    }

    /**
     * Static, so it can be called without a context; returns the digest of the stored id when the
     * environment marks profileId as hidden, the raw id otherwise, and absent when none is stored.
     */
    public static Optional<String> getProfileId(SkyPreferences preferences) {
        String profileId = preferences.getString(PROFILE_ID_NAME, null);
        Optional<String> optionalProfileId = Optional.fromNullable(profileId != null && EnvironmentHelper.isHiddenAnalyticsElement(PROFILE_ID_NAME, MainAppModule.mainApp()) ?
                StringUtils.digest(profileId) : profileId);
        return optionalProfileId;
    }

    private void addProfileId() {
        Optional<String> profileId = getProfileId(preferences);
        if (profileId.isPresent()) {
            dataMap.put(AnalyticDataKey.PROFILE_ID, profileId.get());
        } else {
            // Removing the key keeps a profile id copied in by newContext, or set by an earlier
            // call, from being sent once the preference is gone.
            dataMap.remove(AnalyticDataKey.PROFILE_ID);
        }
    }

    /**
     * Runs on pdp pages that carry PURCHASE_DISPLAY (even with an empty value) and on every
     * transact page.
     */
    private void addProduct() {
        // If we are looking at pdp and are going to buy then add product add event ;34692;1;129.99
        // If we are in the transact section then add product purchase event
        if ( (getFromMap(AnalyticDataKey.SECTION_0).equals("pdp") && dataMap.containsKey(AnalyticDataKey.PURCHASE_DISPLAY)) ||
                (getFromMap(AnalyticDataKey.SECTION_0).equals("transact"))) {
            // With empty padding, checkAndGetFromMap returns this page's TITLE if non-empty, else
            // keeps the remembered lastProduct, so transact pages without a title still report the
            // one seen on pdp.
            lastProduct = checkAndGetFromMap(AnalyticDataKey.TITLE, lastProduct, "");
            lastPrice = checkAndGetFromMap(AnalyticDataKey.PRICE, lastPrice, "");
            // Outside the confirmation step PRODUCTS is only ";Title", with no quantity or price.
            String product = ";" + lastProduct;
            if (getFromMap(AnalyticDataKey.SECTION_0).equals("transact") && getFromMap(AnalyticDataKey.SECTION_1).equals("confirmation")) {
                // Worked example: lastProduct "Film" and lastPrice "4.99" are sent as PRODUCTS
                // ";Film;1;4.99". lastProduct itself stays "Film", so a later event on this page
                // sends the same value.
                product = product + ";" + QUANTITY + ";" + lastPrice;
                // An absent PURCHASE_TYPE reads as "" through getFromMap, so it yields "rent
                // confirmation".
                dataMap.put(AnalyticDataKey.TRANSACT_ACTION, getFromMap(AnalyticDataKey.PURCHASE_TYPE).contains("buy") ? "buy confirmation" : "rent confirmation");
                // Price and quantity are written back so they are also sent under their own keys.
                dataMap.put(AnalyticDataKey.PRICE, lastPrice);
                dataMap.put(AnalyticDataKey.QUANTITY, QUANTITY);
            }
            dataMap.put(AnalyticDataKey.PRODUCTS, product);
        }
    }

    /**
     * Returns padding plus the map value when that value is non-empty, else the fallback: TITLE
     * "Film" with padding "x" gives "xFilm", and an empty TITLE gives the fallback unchanged.
     */
    private String checkAndGetFromMap(AnalyticDataKey key, String value, String doublePadding) {
        String result = getFromMap(key);
        return !result.isEmpty() ? doublePadding + result : value;
    }

    /**
     * Never returns null for an absent key, so callers can call equals or contains directly.
     */
    private String getFromMap(AnalyticDataKey key) {
        return dataMap.containsKey(key) ? dataMap.get(key) : "";
    }

    /**
     * Enrichment must run before addPaths and the copy loop so the added values are sent. Sections
     * go into trackMap under key.toString() and again under their data key through addIfPresent.
     * SECTION_0 "pdp" and SECTION_1 "movie" give the state name "skystore/pdp/movie".
     */
    @Override
    public void trackState() {
        dataMap.put(AnalyticDataKey.DAY_HOUR_MINUTE, timeFormatter.formattedCurrentTimeForAnalytics());
        addCustomerType();
        addProduct();
        addExperienceName();
        addProfileId();

        StringBuilder path = new StringBuilder(SKYSTORE);
        HashMap<String, Object> trackMap = new HashMap<>();
        addPaths(path, trackMap);

        for (AnalyticDataKey key: dataMap.keySet()) {
            addIfPresent(trackMap, key);
        }

        // The enriched values stay in dataMap even when sending is switched off.
        if (canCommitAnalytics()) {
            Analytics.trackState(path.toString(), trackMap);
            TestFairy.checkpoint("state - " + path.toString() + " : " + dumpValues(trackMap));
        }
    }

    /**
     * Sections are appended in fixed order 0, 1, 2; a null trackMap only extends the path.
     */
    private void addPaths(StringBuilder path, Map<String,Object> trackMap) {
        addToPath(path, trackMap, AnalyticDataKey.SECTION_0);
        addToPath(path, trackMap, AnalyticDataKey.SECTION_1);
        addToPath(path, trackMap, AnalyticDataKey.SECTION_2);
    }

    /**
     * Unlike trackState, sections are not put into trackMap by addPaths. LINK_DETAILS holds seven
     * pipe-separated fields: module, pod, season or deleted count, content type, title, link name,
     * path. Module "hero", pod "2" and SECTION_0 "home" alone give "hero|2|||||skystore/home".
     */
    @Override
    public void trackAction() {
        StringBuilder path = new StringBuilder(SKYSTORE);
        HashMap<String, Object> trackMap = new HashMap<>();

        dataMap.put(AnalyticDataKey.DAY_HOUR_MINUTE, timeFormatter.formattedCurrentTimeForAnalytics());
        addCustomerType();
        addProduct();
        addProfileId();
        addPaths(path, null);

        StringBuilder linkDetails = new StringBuilder();

        if (dataMap.get(AnalyticDataKey.LINK_MODULE) != null) {
            linkDetails.append(dataMap.get(AnalyticDataKey.LINK_MODULE));
        }
        linkDetails.append("|");

        if (dataMap.get(AnalyticDataKey.LINK_POD) != null) {
            linkDetails.append(dataMap.get(AnalyticDataKey.LINK_POD));
        }
        linkDetails.append("|");

        if (dataMap.get(AnalyticDataKey.SEASON_NUMBER) != null) {
            linkDetails.append(dataMap.get(AnalyticDataKey.SEASON_NUMBER));
        } else if (dataMap.get(AnalyticDataKey.DELETED_ITEM_COUNT) != null) {
            linkDetails.append(dataMap.get(AnalyticDataKey.DELETED_ITEM_COUNT));
        }
        linkDetails.append("|");

        if (dataMap.get(AnalyticDataKey.CONTENT_TYPE) != null) {
            // Pipes inside the content type become semicolons so they cannot add fields to the
            // pipe-separated details.
            linkDetails.append(changeSeparators(dataMap.get(AnalyticDataKey.CONTENT_TYPE), "|", ";"));
        }
        linkDetails.append("|");

        if (dataMap.get(AnalyticDataKey.CONTENT_TITLE) != null) {
            linkDetails.append(dataMap.get(AnalyticDataKey.CONTENT_TITLE));
        } else if (dataMap.get(AnalyticDataKey.TITLE) != null) {
            linkDetails.append(dataMap.get(AnalyticDataKey.TITLE));
        } else if (dataMap.get(AnalyticDataKey.VIDEO_TITLE) != null) {
            linkDetails.append(dataMap.get(AnalyticDataKey.VIDEO_TITLE));
        }

        linkDetails.append("|");

        if (dataMap.get(AnalyticDataKey.LINK_NAME) != null) {
            linkDetails.append(dataMap.get(AnalyticDataKey.LINK_NAME));
        }

        linkDetails.append("|");

        linkDetails.append(path);

        addExperienceName();

        // The value remains in dataMap after this call, like every other enriched entry.
        dataMap.put(AnalyticDataKey.LINK_DETAILS, linkDetails.toString());

        for (AnalyticDataKey key: dataMap.keySet()) {
            addIfPresent(trackMap, key);
        }

        // Without an ACTION entry the event is sent as "on click".
        String action = dataMap.get(AnalyticDataKey.ACTION);
        if (action == null) {
            action = DEFAULT_ACTION;
        }

        if (canCommitAnalytics()) {
            Analytics.trackAction(action, trackMap);
            TestFairy.checkpoint("action - " + path.toString() + " - " + action + " : " + dumpValues(trackMap));
        }

        // The flag is set after sending, so this event still carries the previous customer type;
        // it is set even when sending is disabled.
        if (action.equals("rent") || action.equals("buy")) {
            buyRentClicked = true;
        }
    }

    /**
     * The same steps as trackAction, except that LINK_DETAILS is not rebuilt; any value already in
     * dataMap is copied like other entries.
     */
    @Override
    public void trackActionWithoutLink() {
        StringBuilder path = new StringBuilder(SKYSTORE);
        HashMap<String, Object> trackMap = new HashMap<>();

        dataMap.put(AnalyticDataKey.DAY_HOUR_MINUTE, timeFormatter.formattedCurrentTimeForAnalytics());
        addCustomerType();
        addProduct();
        addProfileId();
        addPaths(path, null);

        addExperienceName();

        for (AnalyticDataKey key: dataMap.keySet()) {
            addIfPresent(trackMap, key);
        }

        String action = dataMap.get(AnalyticDataKey.ACTION);
        if (action == null) {
            action = DEFAULT_ACTION;
        }

        if (canCommitAnalytics()) {
            Analytics.trackAction(action, trackMap);
            TestFairy.checkpoint("action - " + path.toString() + " - " + action + " : " + dumpValues(trackMap));
        }

        if (action.equals("rent") || action.equals("buy")) {
            buyRentClicked = true;
        }
    }

    /**
     * Builds "key=value" pairs joined by ", ", skipping keys in TestFairy.analyticsFilter; order
     * follows HashMap iteration, so it can vary.
     */
    private String dumpValues(Map<String, Object> values) {
        String result = "";
        boolean first = true;
        for(String key: values.keySet()) {
            if (!TestFairy.analyticsFilter.contains(key)) {
                if (!first) {
                    result += ", ";
                }
                first = false;
                String value = values.get(key).toString();
                result += key + "=" + value;
            }
        }
        return result;
    }

    /**
     * Absent or empty values are skipped without a separator: SECTION_0 "pdp", no SECTION_1 and
     * SECTION_2 "x" give "skystore/pdp/x".
     */
    private void addToPath(StringBuilder path, Map<String, Object>  trackMap, AnalyticDataKey key) {
        String value = dataMap.get(key);
        if (value != null && !value.isEmpty()) {
            if (path.length() > 0) {
                path.append("/");
            }
            path.append(value);
            if (trackMap != null) {
                trackMap.put(key.toString(), dataMap.get(key));
            }
        }
    }

    /**
     * Entries whose key has no data key, or whose value is empty, are not sent.
     */
    private void addIfPresent(Map<String, Object>  trackMap, AnalyticDataKey key) {
        String value = dataMap.get(key);
        if (value != null && !value.isEmpty() && key.getDataKey() != null) {
            trackMap.put(key.getDataKey(), value);
        }
    }

    /**
     * A null input gives "" rather than throwing.
     */
    private String changeSeparators(String details, String oldString, String newString) {
        if (details == null) {
            return "";
        }
        return details.replace(oldString, newString);
    }

    /**
     * Static so need a hook to reset for a new user
     */
    @Override
    public void newUser() {
        // Only the buy/rent flag is reset; lastProduct and lastPrice keep their values.
        buyRentClicked = false;
    }


    /**
     * -1 means no season or episode number. Season 2, episode 5 give SEASON_NUMBER "2",
     * EPISODE_NUMBER "5", TITLE_TYPE "tv-box-set", the season title under key and the asset title
     * under CONTENT_TITLE. Null titles here leave earlier values in place. Episode -1 gives "sku"
     * with the asset title under key, and a null title becomes "".
     */
    private void addP3Attributes(AnalyticDataKey key, int seasonNumber, int episodeNumber,
                                 String p3SeasonTitle, String assetTitle) {

        if (episodeNumber != -1) {
            if (seasonNumber != -1) {
                put(AnalyticDataKey.SEASON_NUMBER, String.format("%d", seasonNumber));
                put(AnalyticDataKey.TITLE_TYPE, "tv-box-set");
            } else {
                put(AnalyticDataKey.TITLE_TYPE, "movie-box-set");
            }
            put(AnalyticDataKey.EPISODE_NUMBER, String.format("%d", episodeNumber));

            if (p3SeasonTitle != null) {
                put(key, p3SeasonTitle);
            }
            if (assetTitle != null) {
                put(AnalyticDataKey.CONTENT_TITLE, assetTitle);
            }
        } else {
            put(key, assetTitle);
            put(AnalyticDataKey.TITLE_TYPE, "sku");
        }
    }

    /**
     * The title goes under TITLE; in trackAction link details a CONTENT_TITLE set for an episode
     * takes precedence over it.
     */
    @Override
    public AnalyticsContext addAttributes(int seasonNumber, int episodeNumber, String p3SeasonTitle, String assetTitle) {
        addP3Attributes(AnalyticDataKey.TITLE, seasonNumber, episodeNumber, p3SeasonTitle, assetTitle);
        return this;
    }

    /**
     * Same as addAttributes but stores the title under VIDEO_TITLE, the last title fallback in
     * trackAction link details.
     */
    @Override
    public AnalyticsContext addVideoAttributes(int seasonNumber, int episodeNumber, String p3SeasonTitle, String assetTitle) {
        addP3Attributes(AnalyticDataKey.VIDEO_TITLE, seasonNumber, episodeNumber, p3SeasonTitle, assetTitle);
        return this;
    }

    /**
     * Box sets in the Entertainment section become "tv-box-set", other box sets "movie-box-set",
     * everything else "sku"; this overwrites any TITLE_TYPE set earlier by addAttributes.
     */
    @Override
    public AnalyticsContext addTitleType(AssetType assetType, CatalogSectionType catalogSectionType) {
        if(assetType == AssetType.Boxset) {

            if(catalogSectionType == CatalogSectionType.Entertainment) {
                put(AnalyticDataKey.TITLE_TYPE, "tv-box-set");
            } else {
                put(AnalyticDataKey.TITLE_TYPE, "movie-box-set");
            }

        } else {
            put(AnalyticDataKey.TITLE_TYPE, "sku");
        }
        return this;
    }

    /**
     * Responsible for checking whether to submit analytics
     *
     * There are two preferences in use, the Adobe analytics vendor toggle and the analytics
     * enable flag
     * @return whether we will submit an analytic
     */
    private boolean canCommitAnalytics() {
        // Both flags default to true when unset, so events are sent unless a toggle is stored as
        // false; the vendor flag's preference key comes from a string resource.
        boolean analyticsEnable = preferences.getBoolean("analyticsEnable", true);

        boolean vendorEnable = preferences.getBoolean(MainAppModule.mainAppContext().getString(R.string.adobe_analytics_vendor_id),
                true);

        return analyticsEnable && vendorEnable;
    }

    /**
     * With no controller or no experience name, any TEST_AND_TARGET value already in dataMap is
     * left as it was.
     */
    private void addExperienceName() {
        NavigationController navigationController = NavigationController.getInstance();
        if (navigationController != null && navigationController.getExperienceName() != null) {
            put(AnalyticDataKey.TEST_AND_TARGET, navigationController.getExperienceName());
        }
    }
}
