package com.welravel.skystore.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.OkHttpStack;
import com.android.volley.toolbox.Volley;
import com.welravel.skystore.authentication.provider.OAuthProvider;
import com.welravel.skystore.authentication.provider.common.OAuthProviderInternal;
import com.welravel.skystore.authentication.provider.de.SkyIdOAuthProviderDE;
import com.welravel.skystore.authentication.provider.uk.SkyIdOAuthProviderUK;
import com.welravel.skystore.support.arrow.checks.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

/**
 * Builds OAuth providers per environment. All providers share one preferences file and one Volley
 * queue.
 */
public class Module {

    public static final String COUNTRY_GERMANY = "DE";
    public static final String COUNTRY_UK = "UK";
    public static final String COUNTRY_AUSTRIA = "AT";

    private static final String AUTHENTICATE_PREFIX = "authorize_";
    private static final String AUTHORIZE_PREFIX = "authenticate_";
    private static final String AUTH_HEADER_PREFIX = "authHeader_";
    private static RequestQueue requestQueue;


    private static SharedPreferences getPreferences(final Context context) {
        // Every environment reads and writes the same private file, "AuthModulePreferences".
        return context.getSharedPreferences("AuthModulePreferences", Context.MODE_PRIVATE);
    }

    private static RequestQueue getRequestQueue(final Context context) {
        if
        (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new OkHttpStack(new OkHttpClient()));
        }
        return requestQueue;
    }


    /**
     * Retrieves an intent that is to be used to navigate to login via web view.
     *
     * @param context     A valid reference to a {@code Context}.<br/>
     * @param environment An instance of an {@link Environment} enum identifying the desired
     *                    environment.<br/>
     * @param extraQueryParams Query parameters appended to the login url.
     * @return A valid intent that can be used to start {@link WebOAuthActivity}.
     */
    public static Intent getLoginIntent(final Context context,
                                        final Environment environment,
                                        final HashMap<String, String> extraQueryParams)
    {

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(environment);

        // extraQueryParams may be null. Its key is still stored, so the activity accepts the
        // intent and appends nothing.
        return WebOAuthActivity.getNavigationIntent(context, environment, extraQueryParams);
    }


    /**
     * Retrieves an instance of a {@link OAuthProvider} pointing to the environment specified by the
     * {@link Environment}
     */
    public static OAuthProvider getProvider(final Context context, final Environment environment) {
        return getProviderInternal(context, environment);
    }

    static OAuthProviderInternal getProviderInternal(final Context context,
                                                     final Environment environment) {
        return environment.createProvider(getPreferences(context), getRequestQueue(context), context);
    }

    /**
     * The authentication environments for UK and Germany.
     */
    public enum Environment {
        /**
         * The production environment for UK.
         */
        PD_UK,

        /**
         * The development environment for UK.
         */
        DEV_UK,

        QS_UK,

        TS_UK,

        ST_UK,

        /**
         * The NFT testing environment for UK.
         */
        NFT_UK,

        /**
         * The production environment for Germany.
         */
        PD_DE,

        /**
         * The development environment for Germany.
         */
        DEV_DE,

        QS_DE,

        TS_DE,

        ST_DE,

        /**
         * The NFT testing environment for Germany.
         */
        NFT_DE;

        /**
         * @return {@code true} iff this environment corresponds to UK.
         */
        public boolean isUK() {
            // Every constant ends in _UK or _DE, so exactly one of isUK and isDE is true.
            // COUNTRY_AUSTRIA matches no constant.
            return this.name().endsWith(COUNTRY_UK);
        }

        /**
         * @return {@code true} iff this environment corresponds to Germany.
         */
        public boolean isDE() {
            return this.name().endsWith(COUNTRY_GERMANY);
        }

        /**
         * Safely builds up an {@link Environment} enum from a raw string, ignoring case, dashes
         * and underscores.
         *
         * @return A valid enum.
         * @throws IllegalArgumentException iff it cannot find a valid match for {@code raw}.
         */
        public static Environment getEnum(final String raw) {
            // Hyphens and underscores are removed from both sides and case is ignored. For
            // example, "pd-uk", "PdUk" and "PD_UK" all resolve to PD_UK.
            final String safeName = getSafeName(raw);
            for (final Environment environment : values()) {
                if (getSafeName(environment.toString()).equalsIgnoreCase(safeName)) {
                    return environment;
                }
            }
            // The message is the raw input as given, not the normalized form.
            throw new IllegalArgumentException(raw);
        }

        private static String getSafeName(final String raw) {
            return spacersPattern.matcher(raw).replaceAll("");
        }


        private static Pattern spacersPattern = Pattern.compile("[-_]");


        OAuthProviderInternal createProvider(final SharedPreferences prefs,
                                             final RequestQueue requestQueue,
                                             final Context context) {

            Resources res = context.getResources();

            // Resolves the string resource "authHeader_" plus the constant name, for example
            // authHeader_PD_UK. A missing resource gives id 0, and getString then throws
            // Resources.NotFoundException.
            int authHeaderId = res.getIdentifier(
                    AUTH_HEADER_PREFIX + this.name(),
                    "string",
                    context.getPackageName());
            // AUTHORIZE_PREFIX holds "authenticate_", so this resolves authenticate_<NAME>.
            int authenticateId = res.getIdentifier(
                    AUTHORIZE_PREFIX + this.name(),
                    "string",
                    context.getPackageName());
            // AUTHENTICATE_PREFIX holds "authorize_", so this resolves authorize_<NAME>.
            int authorizeId = res.getIdentifier(
                    AUTHENTICATE_PREFIX + this.name(),
                    "string",
                    context.getPackageName());

            // Both request params share this one header map.
            Map<String, String> headers = new HashMap<>(2);
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", res.getString(authHeaderId));

            // A URL kept in the module's preferences under the resource's own name stands in for
            // the resource, as a stored boot URL stands in for the configured one (a store server
            // that answers on another port).
            String authorizeUrl = prefs.getString(AUTHENTICATE_PREFIX + this.name(), res.getString(authorizeId));
            OAuthProvider.RequestParams authorization = new OAuthProvider.RequestParams(authorizeUrl,
                                                                                        headers);

            String authenticateUrl = prefs.getString(AUTHORIZE_PREFIX + this.name(), res.getString(authenticateId));
            OAuthProvider.RequestParams authentication = new OAuthProvider.RequestParams(authenticateUrl,
                                                                                         headers);
            // Any environment that is not UK gets the DE provider.
            return this.isUK() ? new SkyIdOAuthProviderUK(requestQueue,
                                                          authorization,
                                                          authentication,
                                                          prefs) : new SkyIdOAuthProviderDE(
                    requestQueue,
                    authorization,
                    authentication,
                    prefs
            );
        }
    }
}
