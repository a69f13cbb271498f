/*
 * Provides the app-wide account manager and the authentication settings behind it.
 * skyAccountManager builds one SkyStoreAccountManager on first use, around a SessionManager whose
 * authentication provider follows the active environment. getAuthenticationQueryExtraParamsAsync
 * supplies a country parameter. In the DE environment it fetches the user session once and caches
 * the country in a static field that later calls reuse.
 */
package com.welravel.skystore.core.module.controller;

import android.accounts.AccountManager;
import android.content.Context;

import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.account.SkyStoreAccountManager;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.services.SessionManager;
import com.welravel.skystore.services.platform.user.authentication.GetUserSessionInfo;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.HashMap;

public class AccountManagerModule {
    private static String COUNTRY_KEY = "country";

    /**
     * Looks up the system account service through the application context on each call, so
     * MainAppModule must already hold the app.
     */
    private static AccountManager accountManager() {
        return AccountManager.get(MainAppModule.mainAppContext());
    }

    private static SkyAccountManager skyAccountManager;

    /**
     * Country taken from the user session, either "AT" or "DE". It stays null or empty until a DE
     * session lookup succeeds, and once set it is reused whatever the environment.
     */
    private static String authenticationQueryExtra_currentLocale;
    /**
     * Session lookup built on first need and then reused, so its URL and request setup are fixed
     * by that first call.
     */
    private static GetUserSessionInfo platformOperation;

    public static com.welravel.skystore.authentication.Module.Environment getAuthenticationEnvironment(Context context) {
        String environmentName = EnvironmentHelper.getActiveEnvironment(context).getName();
        return com.welravel.skystore.authentication.Module.Environment.getEnum(environmentName);
    }

    public interface AuthenticationQueryExtraParamsCallback {
        void ready(HashMap<String,String> extraParams);
    }

    public static void getAuthenticationQueryExtraParamsAsync(
            final com.welravel.skystore.authentication.Module.Environment environment, final AuthenticationQueryExtraParamsCallback callback) {

        final HashMap<String,String> extraParams = new HashMap<>();

        // Only a DE environment with no cached country starts a network lookup. For example, the
        // first DE call fetches the session, and a second DE call after success takes the cached
        // branch below.
        if (environment.isDE() && Strings.isNullOrEmpty(authenticationQueryExtra_currentLocale)) {
            final String userSessionUrl = SkyUrlProviderModule.skyUrlProvider().skyUserSession();

            if (platformOperation == null) {
                platformOperation =
                        new GetUserSessionInfo(userSessionUrl, RequestQueueModule.requestQueue(),
                                GetUserSessionInfo.getGetUserSessionInfoRequestFactory(ObjectMapperModule.objectMapper(),
                                                                                       HeaderProviderModule.authenticatedHeaderProvider(), CacheStrategyModule.noCacheStrategy()));
            }

            // On failure the callback receives null instead of a map and nothing is cached, so the
            // next call tries the lookup again.
            platformOperation.execute((UserSessionDto userSession) -> {
                final String userCurrentLocale = userSession.getContent().getCurrentLocale();
                // Only "at", in any letter case, maps to "AT"; a null locale or any other value,
                // such as "CH", maps to "DE".
                authenticationQueryExtra_currentLocale = "AT".equalsIgnoreCase(userCurrentLocale) ? "AT" : "DE";
                extraParams.put(COUNTRY_KEY, authenticationQueryExtra_currentLocale);
                callback.ready(extraParams);
            }, (VolleyError error) -> callback.ready(null));

        } else if (!Strings.isNullOrEmpty(authenticationQueryExtra_currentLocale)) {
            extraParams.put(COUNTRY_KEY, authenticationQueryExtra_currentLocale);
            callback.ready(extraParams);

        } else {
            // Reached in a non-DE environment before any country is cached; callers get null, not
            // an empty map.
            callback.ready(null);
        }
    }


    /**
     * Synchronized so that concurrent first calls build a single instance, and every later call
     * returns that same object.
     */
    public synchronized static SkyAccountManager skyAccountManager() {
        if(skyAccountManager == null) {
            // Analytics configuration is applied before the session manager and account manager
            // take their analytics objects from AnalyticsModule.
            AnalyticsModule.setAnalyticsConfig();
            final SessionManager manager =
                    new SessionManager(SkyPreferencesModule.skyPreferences(), ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider(), RequestQueueModule.requestQueue(),
                                       SkyUrlProviderModule.skyUrlProvider(), AnalyticsModule.analyticsLogger(), com.welravel.skystore.authentication.Module.getProvider(MainAppModule.mainAppContext(),
                                                                                                         getAuthenticationEnvironment(MainAppModule.mainAppContext())));
            skyAccountManager = new SkyStoreAccountManager(MainAppModule.mainAppContext(), accountManager(), SkyPreferencesModule.skyPreferences(), RequestQueueModule.requestQueue(),
                    SkyUrlProviderModule.skyUrlProvider(), AnalyticsModule.analytics(), manager, ToasterModule.skyToaster());
        }
        return skyAccountManager;
    }
}
