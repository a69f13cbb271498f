/*
 * Static helpers that pick the active backend environment and shop from a locally loaded
 * configuration and read per-environment settings from it. The chosen boot URL and API key live in
 * shared preferences. Most getters look up the environment whose boot URL matches the stored one
 * and read a field, and some fall back to resource strings or to the first environment. The
 * configuration is loaded once on first use and cached for the process.
 */
package com.welravel.skystore.core.phenix.devtools.admin;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.AnalyticsHiddenElements;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConvivaHiddenElements;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.core.phenix.devtools.admin.model.LocalConfig;
import com.welravel.skystore.core.phenix.devtools.admin.model.Shop;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentHelper {

    private static final String END_POINT_BOOT_URL = "endpointBoot";
    private static final String END_POINT_API_KEY = "endpointApiKey";

    /**
     * Filled lazily by getEnvironmentsList; after the first load, later Context arguments are
     * ignored.
     */
    private static LocalConfig LOCAL_CONFIG;

    public static ArrayList<Environment> getEnvironmentsList(Context context) {
        if (LOCAL_CONFIG == null) {
            LOCAL_CONFIG = LocalConfig.loadFromFile(context);
        }

        return LOCAL_CONFIG.environments;
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * True only when a boot URL is stored and the API key resolves to a non-empty value, which can
     * be the first shop's default.
     */
    public static boolean isEnvironmentSelected() {
        return !TextUtils.isEmpty(getEnviromentBootUrl()) && !TextUtils.isEmpty(getEnviromentApiKey());
    }

    /**
     * Release, or no matching environment or auth type, selects the production string; any other
     * auth type selects the debug one.
     */
    public static String getSkyIdAuth(Context context) {
        Environment environment = getEnvironmentForMenuURL(context);

        Environment.AuthType authType = environment != null && environment.getAuthType() != null
                ? environment.getAuthType()
                : Environment.AuthType.Release;

        switch (authType) {
            case Release:
                return context.getResources().getString(R.string.sky_id_authorization_prod);

            default:
                break;
        }

        return context.getResources().getString(R.string.sky_id_authorization_debug);
    }

    /**
     * Same rule as getSkyIdAuth but keyed on the CC type: Release or unknown gives the production
     * name, anything else the debug name.
     */
    public static String getCCAuthName(Context context) {
        Environment.CCType ccType = getCCType(context);

        switch (ccType) {
            case Release:
                return context.getResources().getString(R.string.concurrency_signature_name_prod);

            default:
                break;
        }

        return context.getResources().getString(R.string.concurrency_signature_name_debug);
    }

    /**
     * Key counterpart of getCCAuthName, chosen by the same CC type rule.
     */
    public static String getCCAuthKey(Context context) {
        Environment.CCType ccType = getCCType(context);

        switch (ccType) {
            case Release:
                return context.getResources().getString(R.string.concurrency_signature_key_prod);

            default:
                break;
        }

        return context.getResources().getString(R.string.concurrency_signature_key_debug);
    }

    /**
     * Defaults to Release when no environment matches the stored boot URL or the matching
     * environment has no CC type.
     */
    private static Environment.CCType getCCType(Context context) {
        Environment environment = getEnvironmentForMenuURL(context);

        return environment != null && environment.getCcType() != null
                ? environment.getCcType()
                : Environment.CCType.Release;
    }

    /**
     * Null when no boot URL is stored; otherwise the first environment whose boot URL matches it,
     * or null if none does.
     */
    private static Environment getEnvironmentForMenuURL(Context context) {
        String enviromentBoot = getEnviromentBootUrl();

        return !TextUtils.isEmpty(enviromentBoot) ? getEnvironment(getEnvironmentsList(context),
                enviromentBoot) : null;
    }

    /**
     * Returns null when the stored boot URL is empty or unmatched; getters below that dereference
     * the result without a check need a matching environment, or they throw NullPointerException.
     */
    private static Environment getEnvironment(Context context) {
        return getEnvironment(getEnvironmentsList(context), getEnviromentBootUrl());
    }

    public static long getPlaybackResume(Context context) {
        return getEnvironment(context).getPlaybackResume();
    }

    public static String getChromecastAppId(Context context) {
        return getEnvironment(context).getChromecastAppId();
    }

    public static int getCmpPropertyId(Context context) {
        return getEnvironment(context).getCmpPropertyId();
    }

    public static int getCmpAccountId(Context context) {
        return getEnvironment(context).getCmpAccountId();
    }

    public static String getCmpPropertyName(Context context) {
        return getEnvironment(context).getCmpPropertyName();
    }

    public static String getCmpPmId(Context context) {
        return getEnvironment(context).getCmpPmId();
    }

    public static long getRenewLicenseBeforeEnding(Context context) {
        return getEnvironment(context).getRenewLicenseBeforeEnding();
    }

    public static boolean getCmpEnabled(Context context) {
        return getEnvironment(context).getCmpEnabled();
    }

    /**
     * Falls back to the customer_key resource when no environment matches; with a match,
     * getConviva must be non-null.
     */
    public static String getConvivaCustomerKey(Context context) {
        Environment environment = getEnvironment(context);

        return environment != null ? environment.getConviva().getKey()
                : context.getResources().getString(R.string.customer_key);
    }

    public static String getPlayerName(Context context) {
        return getEnvironment(context).getConviva().getPlayerName();
    }

    /**
     * Case-insensitive name match against the environment's hidden analytics list; entries without
     * a name are skipped, and when no environment matches, nothing is hidden.
     */
    public static boolean isHiddenAnalyticsElement(String elementName, Context context) {
        Environment environment = getEnvironment(context);
        if (null != environment) {
            for (AnalyticsHiddenElements item : environment.getAnalyticsHiddenElements()) {
                if (null != item.getName() && item.getName().equalsIgnoreCase(elementName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same matching as isHiddenAnalyticsElement, over the Conviva hidden list.
     */
    public static boolean isHiddenConvivaElement(String elementName, Context context) {
        Environment environment = getEnvironment(context);
        if (null != environment) {
            for (ConvivaHiddenElements item : environment.getConvivaHiddenElements()) {
                if (null != item.getName() && item.getName().equalsIgnoreCase(elementName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the environment's override URL, or the service_url resource when no environment
     * matches.
     */
    public static String getConvivaServiceURL(Context context) {
        Environment environment = getEnvironment(context);

        return environment != null ? environment.getConviva().getOverrideUrl()
                : context.getResources().getString(R.string.service_url);
    }

    public static void setEnvironment(Environment env, Shop shop) {
        setEnvironment(env.getBootUrl(), shop.getApiKey());
    }

    /**
     * Both keys are written before a single commit, so the boot URL and API key are persisted
     * together.
     */
    public static void setEnvironment(String endpointBoot, String endpointApi) {
        setEnviromentBootUrl(endpointBoot);
        setEnviromentApiKey(endpointApi);
        SkyPreferencesModule.skyPreferences().commit();
    }

    /**
     * Formats as name:shop, e.g. an environment QA with shop Main gives QA:Main; if either the
     * environment or the shop for the stored key is not found, the customEnv string is returned.
     */
    public static String getEnvironmentName(Context context) {
        Environment env = getEnvironment(context);

        if (env != null) {
            Shop shop = getShop(env, getEnviromentApiKey());

            if (shop != null) {
                return String.format("%s:%s", env.getName(), shop.getName());
            }
        }

        return MainAppModule.resources().getString(R.string.customEnv);
    }

    /**
     * Null when nothing has been stored.
     */
    public static String getEnviromentBootUrl() {
        return SkyPreferencesModule.skyPreferences().getString(END_POINT_BOOT_URL, null);
    }

    private static void setEnviromentBootUrl(String enviromentBoot) {
        SkyPreferencesModule.skyPreferences().addOrUpdateString(END_POINT_BOOT_URL, enviromentBoot);
    }

    /**
     * The default is the active environment's first shop key, which needs at least one environment
     * with at least one shop; the stored key is consulted only when more than one environment is
     * configured.
     */
    public static String getEnviromentApiKey() {
        Context context = MainAppModule.mainAppContext();
        String defaultApiKey = getActiveEnvironment(context).getShops().get(0).getApiKey();

        if (getEnvironmentsList(context).size() > 1) {
            return SkyPreferencesModule.skyPreferences().getString(END_POINT_API_KEY, defaultApiKey);
        } else {
            return defaultApiKey;
        }
    }

    private static void setEnviromentApiKey(String enviromentApiKey) {
        SkyPreferencesModule.skyPreferences().addOrUpdateString(END_POINT_API_KEY, enviromentApiKey);
    }

    static int getEnvironmentIcon() {
        return R.drawable.ic_launcher;
    }

    /**
     * Resolves the environment's icon name as a drawable in this package; getIdentifier returns 0
     * for an unknown name, which leaves ic_stat_custom in place.
     */
    static int getEnvironmentStatusIcon(Context context) {
        String icon = null;

        Resources resources = context.getResources();

        if (isEnvironmentSelected()) {
            Environment environment = getEnvironment(getEnvironmentsList(context), getEnviromentBootUrl());
            icon = environment != null ? environment.getIcon() : null;
        }

        int resourceId = R.drawable.ic_stat_custom;

        if (icon != null) {
            try {
                int foundId = resources.getIdentifier(icon, "drawable", context.getPackageName());
                if (foundId != 0) {
                    resourceId = foundId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resourceId;
    }

    /**
     * Reads the label override of the active environment, which falls back to the first one.
     */
    public static Optional<String> getEnvironmentLabelOverride(Context context) {
        return getActiveEnvironment(context).getLabelOverride();
    }

    /**
     * First environment whose boot URL matches ignoring case; an empty or null boot URL gives
     * null.
     */
    public static Environment getEnvironment(List<Environment> environments, String bootUrl) {
        if (!TextUtils.isEmpty(bootUrl)) {
            for (Environment environment : environments) {
                if (environment.getBootUrl().equalsIgnoreCase(bootUrl)) {
                    return environment;
                }
            }
        }

        return null;
    }

    /**
     * First shop whose API key equals shopHost ignoring case, or null.
     */
    public static Shop getShop(Environment env, String shopHost) {
        for (Shop shop : env.getShops()) {
            if (shop.getApiKey().equalsIgnoreCase(shopHost)) {
                return shop;
            }
        }

        return null;
    }

    /**
     * Position of the matching environment in the configured list, or -1 when none matches.
     */
    static int getEnvironmentIndex(String endpoint) {
        Context context = MainAppModule.mainAppContext();
        Environment activeEnvironment = getEnvironment(getEnvironmentsList(context), endpoint);
        return activeEnvironment != null ? getEnvironmentsList(context).indexOf(activeEnvironment) : -1;
    }

    /**
     * Returns -1 when no environment matches; an unmatched shop is looked up as null in the shop
     * list.
     */
    static int getShopIndex(String endpoint, String shopHost) {
        Environment env = getEnvironment(getEnvironmentsList(MainAppModule.mainAppContext()), endpoint);
        if (env != null) {
            Shop activeShop = getShop(env, shopHost);
            return env.getShops().indexOf(activeShop);
        } else {
            return -1;
        }
    }


    /**
     * Only with exactly one configured environment does it store that environment and its first
     * shop and return true; with zero or several it changes nothing.
     */
    public static boolean setDefaultEnvironment(Context context) {
        if (getEnvironmentsList(context).size() == 1) {
            Environment env = getEnvironmentsList(context).get(0);
            setEnvironment(env, env.getShops().get(0));
            return true;
        } else {
            return false;
        }
    }

    /**
     * An unset or unmatched boot URL falls back to index 0, the first configured environment, so
     * the list must not be empty.
     */
    public static Environment getActiveEnvironment(Context context) {
        int envIndex = getEnvironmentIndex(getEnviromentBootUrl());

        if (envIndex < 0) {
            envIndex = 0;
        }

        return getEnvironmentsList(context).get(envIndex);
    }
}
