/*
 * Runs sign-in, session refresh and sign-out, and reports sign-in and refresh outcomes as local
 * broadcasts. Sign-in posts the credential in an authentication request; the returned session
 * cookie then drives a user info fetch, and a success broadcast follows whether or not that fetch
 * works. Refresh first asks the OAuth provider for a fresh credential, then runs the same sign-in
 * path with a refresh flag, which picks the broadcast action and skips navigation and analytics.
 * Any authentication or token failure signs the user out before the error is broadcast; explicit
 * sign-out broadcasts nothing.
 */
package com.welravel.skystore.services;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welravel.skystore.authentication.provider.OAuthProvider;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.SkyAuthenticationRequest;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.module.model.analytics.AnalyticsLogger;
import com.welravel.skystore.core.util.CookieUtils;
import com.welravel.skystore.models.user.details.UserInfoDto;
import com.welravel.skystore.services.platform.user.details.GetUserInfo;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Set of services for handling session based operations.  All functions are asynchronous, with
 * resolution being the notification of the result using {@link LocalBroadcastManager} in the form
 * of an Intent.
 *
 * There are specific variations for a successful or failed operation.  When successful, values
 * to the Intent may be added depending on the call being successful.
 */
public class SessionManager {

    /**
     * Login and refresh each use one action for both success and failure; receivers tell them
     * apart by whether ERROR_EXTRA is present.
     */
    public static final String LOGIN_COMPLETION_ACTION = "loginCompleted.action";
    public static final String SESSION_REFRESH_COMPLETION_ACTION = "sessionRefreshCompleted" +
            ".action";
    public static final String SUCCESS_USER_INFO_EXTRA = "userInfo.resultSuccess.extra";
    public static final String SUCCESS_SESSION_COOKIE_EXTRA = "sessionCookie.resultSuccess.extra";
    public static final String ERROR_EXTRA = "loginError.extra";

    private final SkyPreferences skyPreferences;
    private final ObjectMapper objectMapper;
    private final HeaderProvider headerProvider;
    private final RequestQueue requestQueue;
    private final SkyUrlProvider urlProvider;
    private final AnalyticsLogger analyticsLogger;
    private final OAuthProvider oAuthProvider;

    public SessionManager(final SkyPreferences skyPreferences,
                          final ObjectMapper objectMapper,
                          final HeaderProvider headerProvider,
                          final RequestQueue requestQueue,
                          final SkyUrlProvider urlProvider,
                          final AnalyticsLogger analyticsLogger,
                          final OAuthProvider oAuthProvider) {
        // Every dependency is checked here, so a missing one fails at construction rather than
        // inside a later network callback.
        Preconditions.checkNotNull(skyPreferences);
        Preconditions.checkNotNull(objectMapper);
        Preconditions.checkNotNull(headerProvider);
        Preconditions.checkNotNull(requestQueue);
        Preconditions.checkNotNull(urlProvider);
        Preconditions.checkNotNull(analyticsLogger);
        Preconditions.checkNotNull(oAuthProvider);

        this.skyPreferences = skyPreferences;
        this.objectMapper = objectMapper;
        this.headerProvider = headerProvider;
        this.requestQueue = requestQueue;
        this.urlProvider = urlProvider;
        this.analyticsLogger = analyticsLogger;
        this.oAuthProvider = oAuthProvider;
    }

    /**
     * Fetches user info without caching; a failed fetch still counts as a successful sign-in and
     * is broadcast with null user info and the authenticated cookie.
     */
    private void continueByGettingUserInfo(final Context context, final String sessionCookie, final boolean isRefresh) {
        final GetUserInfo getUserInfo = new GetUserInfo(
			urlProvider.skyUserInfoUrl(),
			this.requestQueue,
            GetUserInfo.getGetUserInfoRequestFactory(
				this.objectMapper,
					this.headerProvider,
					CacheStrategyModule.noCacheStrategy()
			)
        );

        getUserInfo.execute(
                userInfo -> notifySuccess(context, sessionCookie, userInfo, isRefresh),
                error -> notifySuccess(context, sessionCookie, null, isRefresh)
        );
    }

    /**
     * The user info extra is null when the user info fetch failed, while the cookie is always the
     * one returned by authentication.
     */
    private void notifySuccess(final Context context, final String sessionCookie, final UserInfoDto userInfoDto, final boolean isRefresh) {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        final Intent intent = new Intent();

        intent.setAction(isRefresh ? SESSION_REFRESH_COMPLETION_ACTION : LOGIN_COMPLETION_ACTION);
        intent.putExtra(SUCCESS_USER_INFO_EXTRA, userInfoDto);
        intent.putExtra(SUCCESS_SESSION_COOKIE_EXTRA, sessionCookie);

        localBroadcastManager.sendBroadcast(intent);

        //only navigate and fire analytics on a login, not on a session refresh
        if(!isRefresh){
            NavigationController.getInstance().bootAndNavigation();
            analyticsLogger.fireAnalyticsSignInComplete();
        }

    }

    /**
     * Signs out first, clearing cookies and OAuth state and restarting navigation, so receivers of
     * the error broadcast already see a signed-out app; the sign-out is logged as not
     * user-initiated.
     */
    private void notifyFailure(final Context context, final VolleyError error, final boolean isRefresh) {
        internalSignOut(false);

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        final Intent intent = new Intent();

        intent.setAction(isRefresh ? SESSION_REFRESH_COMPLETION_ACTION : LOGIN_COMPLETION_ACTION);
        intent.putExtra(ERROR_EXTRA, error);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Shared by sign-in and refresh; the flag is carried through every callback, so the final
     * broadcast uses the matching action and only a login navigates.
     */
    private void internalSignIn(final Context context, final String formattedCredential, final
    boolean isRefresh) {
        requestQueue.add(
			new SkyAuthenticationRequest(
				objectMapper,
				headerProvider,
				urlProvider.authenticateUrl(),
				formattedCredential,
                sessionCookie -> continueByGettingUserInfo(context, sessionCookie, isRefresh),
				error -> notifyFailure(context, error, isRefresh)
			)
		);
    }

    /**
     * Logs the sign-out, clears cookies and OAuth state, then restarts navigation; called both
     * from signOut and on any sign-in or refresh failure.
     */
    private void internalSignOut(final boolean userInitiated) {
        analyticsLogger.fireAnalyticsSignOut(userInitiated);

        // Sign out without referencing a Context.
        CookieUtils.clearAllCookies();
        oAuthProvider.signOut();

        NavigationController.getInstance().bootAndNavigation();
    }

    /**
     * Perform a sign in for a user credential.
     *
     * @param context
     *          Context to notify completion on.
     * @param formattedCredential
     *          Post data containing credentials for the sign in.
     */
    public void signIn(final Context context, final String formattedCredential) {
        Preconditions.checkNotNull(context);
        // A blank credential is rejected before any request is queued.
        Preconditions.checkArgument(Strings.isNotBlank(formattedCredential));

        internalSignIn(context, formattedCredential, false);
    }

    /**
     * Refresh the current session details if it still exists.
     *
     * @param context
     *          Context to notify completion on.
     */
    public void refreshSession(final Context context) {
        Preconditions.checkNotNull(context);

        // The provider's new credential feeds straight into the sign-in request with the refresh
        // flag, so a successful refresh also fetches user info again.
        oAuthProvider.refreshToken(
				formattedCredential -> internalSignIn(context, formattedCredential, true),
				error -> notifyFailure(context, error, true)
        );
    }

    /**
     * Removes all known internal state of any session data.
     */
    public void signOut() {
        // User-initiated sign-out; unlike the failure path, no broadcast is sent.
        internalSignOut(true);
    }
}
