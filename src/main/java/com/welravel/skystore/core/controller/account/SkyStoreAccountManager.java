package com.welravel.skystore.core.controller.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.BadUrlError;
import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.service.CacheSyncService;
import com.welravel.skystore.core.controller.service.DrmDownloadService;
import com.welravel.skystore.core.controller.task.AdultPinSyncTask;
import com.welravel.skystore.core.controller.task.UserPreferencesSyncTask;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.model.vo.client.enumeration.UserAccountType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.models.user.details.ExternalUserAccount;
import com.welravel.skystore.models.user.details.UserInfoContent;
import com.welravel.skystore.models.user.details.UserInfoDto;
import com.welravel.skystore.player.module.ApplicationModule;
import com.welravel.skystore.services.SessionManager;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;

/**
 * Wrapper around the Android Account Manager, exposes a private API to manage application accounts
 */
@Deprecated
@SuppressWarnings("deprecation")
public class SkyStoreAccountManager implements SkyAccountManager {

    private static final String TAG = SkyStoreAccountManager.class.getSimpleName();

    public static final String AUTH_TOKEN_TYPE = "skyIdAuthToken";

    public static final String TIMEOUT_LOG = "Timeout | ";

    private static final String KEY_ACCOUNT_NAME_DEFAULT = "unknown";

    private static final String PASSWORD = "skyStore";

    private final Context context;

    private final SkyUrlProvider skyUrlProvider;

    private final String accountType;

    private final AccountManager accountManager;

    private final SkyPreferences skyPreferences;

    private final RequestQueue requestQueue;

    private final AnalyticsContext analyticsContext;

    private final SessionManager sessionManager;
    private final Toaster toaster;

    /**
     * The state is volatile so getState() from other threads sees the latest value. The other
     * mutable fields are not volatile.
     */
    private volatile State state;

    private boolean isDeletingCredentials;

    private Account signedInAccount;

    private String SESSION_REFRESHED_ACTION = "sessionRefreshed.action";

    public SkyStoreAccountManager(final Context context, final AccountManager accountManager,
                                  final SkyPreferences skyPreferences,
                                  final RequestQueue requestQueue,
                                  final SkyUrlProvider skyUrlProvider,
                                  final AnalyticsContext analyticsContext,
                                  final SessionManager sessionManager, final Toaster toaster) {

        this.state = State.Idle;
        this.context = context;
        this.skyUrlProvider = skyUrlProvider;

        // This resource also supplies the account type put in the intent by
        // updateStatusToSignedIn.
        accountType = context.getResources().getString(R.string.account_type);
        this.accountManager = accountManager;
        this.skyPreferences = skyPreferences;
        this.requestQueue = requestQueue;
        this.analyticsContext = analyticsContext;
        this.sessionManager = sessionManager;
        this.toaster = toaster;
    }

    @Override
    public State getState() {
        return state;
    }

    /**
     * Sets the state of the account manager.
     */
    private void setState(final State newState) {
        Log.i(TAG, String.format("setState(newState:%s)", newState));
        state = newState;
    }

    /**
     * updates preferences with user info and user token, starts login success callback (Toast, Intent, etc)
     *
     * @param context   used for application context
     * @param token     authentication token
     * @param userInfo  passed to update SkyPreferences with account id, profile name, etc
     * @param fromAction string describing which action initiated the updateStatusToSignedIn method
     */
    private void updateStatusToSignedIn(final Context context, final String token, final UserInfoDto userInfo, final String fromAction) {
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, ApplicationModule.resources().getString(R.string.account_type));
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, token);

        if (userInfo != null) {

            final UserInfoContent content = userInfo.getContent();

            // Set Account Id
            final Optional<ExternalUserAccount> userAccount = content.getAccount();
            // Without an external account, the account id and the account type are both stored as
            // "".
            skyPreferences.addOrUpdateString("accountid",
                    userAccount.isPresent() ? userAccount.get().getAccountId() : "");

            // Set profile ID
            skyPreferences.addOrUpdateString("profileId", content.getProfileId());
            // Check for a change in profiles
            final String oldProfileId = skyPreferences.getString("lastProfileId", "");

            // On a first sign-in lastProfileId is still "", so the else branch runs unless the
            // profile id itself is "". A null profile id also fails equals and lands in the else
            // branch.
            if (oldProfileId.equals(content.getProfileId())) {
                // Same profile: start the download service
                final Intent startDrmDownloadServiceIntent = NavigationController.getInstance()
                        .getDrmDownloadServiceIntent(context, DrmDownloadServiceCommand.SERVICE_START);
                DrmDownloadService.startService(context, startDrmDownloadServiceIntent);

            } else {
                // remove content if different profile
                deleteUserContent();
                // lastProfileId is written only after deleteUserContent, so the next sign-in with
                // the same profile takes the branch that starts the download service.
                skyPreferences.addOrUpdateString("lastProfileId", content.getProfileId());
                // clear cache if profile is changed
                requestQueue.getCache().clear();
            }

            // Start CacheSyncService
            MainAppModule.mainApp().startCacheSyncService();

            // Get Adult Pin and User Preferences
            ThreadUtils.parallelExecute(AdultPinSyncTask.class, UserPreferencesSyncTask.class);

            // Set user Details
            skyPreferences.addOrUpdateString("username",
                    Optional.fromNullable(content.getFirstName()).or(""));
            skyPreferences.addOrUpdateString("user_family_name",
                    Optional.fromNullable(content.getFamilyName()).or(""));
            skyPreferences.addOrUpdateString("user_email",
                    Optional.fromNullable(content.getEmail()).or(""));
            skyPreferences.addOrUpdateString("account_type",
                    userAccount.isPresent() ? UserAccountType.toUserAccountType(content.getState()).toString() : "");

            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME,
                    Optional.fromNullable(content.getEmail()).or(KEY_ACCOUNT_NAME_DEFAULT));

            // fromAction must not be null. A session refresh passes SESSION_REFRESHED_ACTION and
            // gets no toast or analytics; any other action is treated as a visible sign-in.
            if (!fromAction.equals(SESSION_REFRESHED_ACTION)) {
                final SkyResources skyResources = MainAppModule.mainApp().getResources();
                // The name is read back after being stored above. A null first name is stored as
                // "", which leaves only the prefix in the toast.
                ToasterModule.skyToaster().toastSuccessMessage(skyResources.getString(R.string.signedInAs) + SkyPreferencesModule.skyPreferences().getString("username", ""), false);

                analyticsContext
                        .put(AnalyticDataKey.SECTION_0, "alert_toast ")
                        .put(AnalyticDataKey.ALERT_MESSAGE, skyResources.getString(R.string.signedInForAnalytics))
                        .trackState();
            }
        } else {
            // Without user info the account is still added, named "unknown" and carrying the
            // token, and no preferences are touched.
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, KEY_ACCOUNT_NAME_DEFAULT);
        }
        // The account and token are stored before the broadcast, so receivers of the sign-in
        // action already see isSignedIn() return true.
        addAccount(intent);
        onSignInFinish(fromAction);
    }

    /**
     * transfers control to signOut(false) to update session, preferences and display Toast to user
     */
    private void updateStatusToSignedOut() {
        signOut(false);
    }

    /**
     * @return currently signed in account
     */
    private Account getAccount() {
        // When no account is cached, the first account of this type is returned, and null if there
        // is none.
        if (signedInAccount == null) {
            Account[] accounts = accountManager.getAccountsByType(accountType);
            if (accounts.length > 0) {
                return accounts[0];
            }
        }
        return signedInAccount;
    }

    /**
     * handles successful auth -- uses the sessionCookie.resultSuccess.extra String as the session token.
     * - if this session token is null or empty we log the user out and show an error
     * <p/>
     * Otherwise the user info extra is used to update the account and notify listeners.
     * The state is reset to idle in both cases.
     *
     * @param intent     received broadcast containing extras
     * @param fromAction string value of which action is calling this, passed to updateStatusToSignedIn
     */
    private void handleSuccessAuthentication(final Intent intent, final String fromAction) {
        final String token = intent.getStringExtra("sessionCookie.resultSuccess.extra");
        // An empty token signs the user out (prefs cleared, toast, broadcast) and then shows an
        // error. If "loginError.extra" is absent, the network-connection message is shown.
        if (Strings.isNullOrEmpty(token)) {
            updateStatusToSignedOut();
            handleErrorLogic(intent, "loginError.extra");
        } else {
            final UserInfoDto userInfoResponse = intent.getParcelableExtra("userInfo.resultSuccess.extra");
            updateStatusToSignedIn(context, token, userInfoResponse, fromAction);
        }

        // The state returns to Idle on both the signed-in and the signed-out path.
        setState(State.Idle);
    }

    /**
     * Handles failed auth -- broadcast information and then call handleErrorLogic to determine logic
     * from volleyError
     *
     * @param intent is passed to handleErrorLogic and contains further extras
     */
    private void handleFailedAuthentication(final Intent intent) {
        // Listeners are told of the failure and the state is Idle before the error dialog is
        // started.
        final Intent signInFailIntent = new Intent().setAction("signInFail.action");
        LocalBroadcastManager.getInstance(context).sendBroadcast(signInFailIntent);
        setState(State.Idle);
        handleErrorLogic(intent, "authenticationError.extra");
    }

    /**
     * Extracts the VolleyError stored under the given extra and passes it to handleError,
     * or passes null if there is none.
     *
     * @param intent received broadcast that may hold the volley error
     */
    private void handleErrorLogic(final Intent intent, final String extra){
        // A missing extra and a null extra both go to handleError(null). A present extra must be a
        // VolleyError or the cast throws.
        if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey(extra) &&
                intent.getExtras().get(extra) != null) {

            Optional.of((VolleyError) intent.getExtras().get(extra))
                    .ifPresent(volleyError -> {
                        handleError(volleyError);
                    });
        } else {
            handleError(null);
        }
    }

    @Override
    public void registerListeners() {
        // Each action here has a case in authenticationListener. An action missing from the filter
        // never reaches its case.
        final IntentFilter filter = new IntentFilter("WebOAuth.TokenAcquisition.success");
        filter.addAction("WebOAuth.TokenAcquisition.fail");
        filter.addAction("WebOAuth.Timeout");
        filter.addAction("WebOAuth.Exception");
        filter.addAction("loginCompleted.action");
        filter.addAction("sessionRefreshCompleted.action");
        LocalBroadcastManager.getInstance(context).registerReceiver(authenticationListener, filter);
    }

    @Override
    public void unregisterListeners() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(authenticationListener);
    }

    @Override
    public void signIn() {
        Log.i(TAG, String.format("signIn() [state:%s]", getState()));
        // The state stays Authenticating until handleSuccessAuthentication or
        // handleFailedAuthentication sets Idle.
        setState(State.Authenticating);
        NavigationController.getInstance().getSignInIntentHammerTime(context, (signInIntent) -> {
            // The context need not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(signInIntent);
        });
    }

    @Override
    public void renewSession(final Context context) {
        Log.i(TAG, String.format("renewSession() [state:%s]", getState()));
        setState(State.Authenticating);
        // The result arrives as "sessionRefreshCompleted.action" and is handled without a toast.
        sessionManager.refreshSession(context);
    }

    /**
     * Adds account (is used in handleSuccessAuthentication)
     *
     * @param intent holding data to create account
     * @return dependent on AccountManager, the result of attempting to add account, i.e true if successful
     */
    @Override
    public boolean addAccount(final Intent intent) {
        Log.i(TAG, String.format("addAccount() [state:%s]", getState()));
        // The name is the email or "unknown", as put in the intent by updateStatusToSignedIn.
        final Account account = new Account(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), accountType);
        // This returns false when the account already exists. The token is set either way, so
        // signing in again replaces the stored token.
        final boolean isCreated = accountManager.addAccountExplicitly(account, PASSWORD, null);
        final String token = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        accountManager.setAuthToken(account, AUTH_TOKEN_TYPE, token);
        return isCreated;
    }

    @Override
    public boolean isSignedIn() {
        // Removal is asynchronous, and getAccount() still finds the account until it completes.
        // The flag makes the user count as signed out from the moment signOut starts.
        return !isDeletingCredentials && getAccount() != null;
    }

    /**
     * shows a Toast when on the main thread, removes user information from SkyPreferences,
     * asks SessionManager to sign out, removes the account from AccountManager if one exists,
     * starts the cache sync and Drm Download services, empties cached library and payment urls
     * in the background and finally performs onSignOutFinish()
     *
     * @param isUser boolean to indicate whether logout method was called by a user
     */
    @Override
    public void signOut(final boolean isUser) {
        Log.i(TAG, String.format("signOut(isUser:%s) [state:%s]", Boolean.toString(isUser), getState()));
        // Toasts are shown only from the main thread. The rest of sign-out runs on any thread.
        if (ThreadUtils.runningOnMainThread()) {
            if (isUser) {
                toaster.toastMessage(R.string.signedOut);
            } else {
                toaster.toastMessage(R.string.loggedOutMessage);
                AnalyticsForErrorMessage.LOGGED_OUT_MESSAGE.setAnalyticsMessageForErrors();
            }
        }
        skyPreferences.removeAllUserPreferences();
        sessionManager.signOut();

        final Account account = getAccount();
        if (account != null) {
            isDeletingCredentials = true;
            // The callback clears the flag once removal finishes. With a null handler,
            // AccountManager delivers it on the main thread.
            accountManager.removeAccount(account, future -> {
                signedInAccount = null;
                isDeletingCredentials = false;
            }, null);
        }

        final Intent cacheSyncServiceIntent = CacheSyncService.getCacheSyncServiceIntent(context, 1, true);
        context.startService(cacheSyncServiceIntent);

        final Intent drmDownloadServiceIntent = NavigationController.getDrmDownloadServiceIntent(context, DrmDownloadServiceCommand.SERVICE_STOP);
        DrmDownloadService.startService(context, drmDownloadServiceIntent);

        // Cache entries are removed off the calling thread. Only the library urls and the payment
        // info url are dropped; the rest of the cache is kept.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                final Cache cache = requestQueue.getCache();
                for (final String url : skyUrlProvider.myLibraryUrls()) {
                    removeCache(cache, url);
                }
                removeCache(cache, skyUrlProvider.paymentInfoUrl());

                return null;
            }
        }.execute();

        // The sign-out broadcast goes out before the account removal and the background cache
        // removal have finished.
        onSignOutFinish(isUser);
    }

    @Override
    public void deleteUserContent() {

        skyPreferences.remove("analyticsEnable");

        skyPreferences.remove("convivaEnable");

        final Intent drmDownloadServiceIntent = NavigationController
                .getDrmDownloadServiceIntent(context, DrmDownloadServiceCommand.DELETE_ALL);
        DrmDownloadService.startService(context, drmDownloadServiceIntent);
    }

    @Override
    public void deleteUserLicenses() {
        /* Request the DrmDownloadService to remove the licenses. */
        final Intent drmDownloadServiceIntent = NavigationController
                .getDrmDownloadServiceIntent(context, DrmDownloadServiceCommand.DELETE_LICENSES);
        DrmDownloadService.startService(context, drmDownloadServiceIntent);
    }

    /**
     * Urls from the provider may be null and are skipped rather than passed to the cache.
     */
    private void removeCache(final Cache cache, final String url) {
        // Skip null urls
        if (url == null) {
            return;
        }
        cache.remove(url);
    }

    /**
     * Distinguish network and non-network errors and display appropriate message to user
     *
     * @param error VolleyError object useful as logic hook
     */
    private void handleError(final VolleyError error) {
        final Intent skyGenericDialogIntent;
        // A missing error shows the same network-connection message as a connection failure.
        if (error == null) {
            skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(context, R.string.authenticatorErrorHeader, R.string.authenticatorErrorNetworkConnection, AlertType.ERROR);
        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
            skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(context, R.string.authenticatorErrorHeader, R.string.authenticatorErrorNetworkConnection, AlertType.ERROR);
        } else if (error instanceof ServerError) {
            skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(context, R.string.authenticatorErrorHeader, R.string.authenticatorErrorApiManagedError, AlertType.ERROR);
            // Server errors are logged with the HTTP status when a response exists, and otherwise
            // with the class name.
            final String message = error.networkResponse != null ? String.format("Server HTTP Status : %s", error.networkResponse.statusCode) : ServerError.class.getSimpleName();
            FirebaseEventLogger.logNonFatal(new Exception(message, error));
        } else if (error instanceof TimeoutError) {
            skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(context, R.string.authenticatorErrorHeader, R.string.authenticatorErrorApiResponseTimeout, AlertType.ERROR);
        } else if (error instanceof ParseError) {
            skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(context, R.string.authenticatorErrorHeader, R.string.authenticatorErrorApiMalformedResponseData, AlertType.ERROR);
        } else if (error instanceof BadUrlError) {
            skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(context, R.string.authenticatorErrorHeader, R.string.authenticatorErrorApiInvalidEndpoint, AlertType.ERROR);
        } else {
            skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(context, R.string.authenticatorErrorHeader, R.string.authenticatorErrorUnknownError, AlertType.ERROR);
        }
        // The context may be the application context, which needs FLAG_ACTIVITY_NEW_TASK to start
        // the dialog.
        skyGenericDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(skyGenericDialogIntent);
    }

    /**
     * Sends a local broadcast with the given action.
     *
     * @param action should be 'sessionRefreshed.action' or 'signInSuccess.action'
     */
    private void onSignInFinish(final String action) {
        // The action also tells listeners whether this was a refresh or a sign-in.
        final Intent intent = new Intent().setAction(action);

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the sign-out broadcast message,
     * records analytics data for sign-out
     * and resets the analytics user.
     * Called from signOut()
     *
     * @param isUser indicates whether this call was initiated by a user
     */
    private void onSignOutFinish(final boolean isUser) {
        final Intent intent = new Intent().setAction("signOut.action");
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
        // The sign-out is tracked before newUser() so it is recorded against the outgoing user.
        analyticsContext.put(AnalyticDataKey.SECTION_0, "signout")
                .put(AnalyticDataKey.TECHNICAL_MESSAGE, isUser ? "user" : "auto")
                .trackState();
        analyticsContext.newUser();
    }

    /**
     * Receives the authentication broadcasts registered in registerListeners().
     */
    private BroadcastReceiver authenticationListener = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i(TAG, String.format("authenticationListener.onReceive(action:%s)", intent.getAction()));
            String token;
            // Only actions from the registered filter arrive here, so the action is never null; a
            // null action would throw in the switch.
            switch (intent.getAction()) {
                case "WebOAuth.TokenAcquisition.success":
                    token = intent.getStringExtra("authenticationToken.extra");
                    // Nothing is stored here; the account is added only when
                    // "loginCompleted.action" is handled.
                    sessionManager.signIn(context, token);
                    break;
                case "sessionRefreshCompleted.action":
                    // Passing SESSION_REFRESHED_ACTION suppresses the sign-in toast and
                    // rebroadcasts as "sessionRefreshed.action".
                    handleSuccessAuthentication(intent, SESSION_REFRESHED_ACTION);
                    break;
                case "WebOAuth.TokenAcquisition.fail":
                    handleFailedAuthentication(intent);
                    break;
                case "WebOAuth.Timeout":
                    final Exception timeoutEx = new Exception(TIMEOUT_LOG + intent.getStringExtra("timeout.url"));
                    FirebaseEventLogger.logNonFatal(timeoutEx);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("signInFail.action"));
                    setState(State.Idle);
                    final Intent skyGenericDialogIntent = NavigationController.getSkyGenericDialogIntent(context, R.string.authenticatorErrorHeader, R.string.authenticatorErrorNetworkConnection, AlertType.ERROR);
                    skyGenericDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(skyGenericDialogIntent);
                    break;
                case "loginCompleted.action":
                    // A full login shows the toast and broadcasts "signInSuccess.action".
                    handleSuccessAuthentication(intent, "signInSuccess.action");
                    break;
                case "WebOAuth.Exception":
                    FirebaseEventLogger.logNonFatal(new Exception(intent.getStringExtra("exception.description")));
                    break;
                default:
                    break;
            }
        }
    };
}
