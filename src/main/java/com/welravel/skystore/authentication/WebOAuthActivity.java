/*
 * Shows a provider's login page in a WebView and turns the outcome into local broadcasts: a token
 * on success and an optional Volley error on failure, plus separate timeout, cancel and non-fatal
 * diagnostic broadcasts. Module builds the launching intent with an environment and extra query
 * parameters, and onCreate and onNewIntent both rebuild the page from that intent, appending the
 * parameters to the provider's login URL. An inner WebViewClient keeps three flags to decide
 * whether a finished page is shown or reported as a failure, and intercepts the redirect carrying
 * an authorization code, exchanging it through the provider's signIn. Every exit path ends in
 * finish, which cancels the pending timeout and destroys the WebView.
 */
package com.welravel.skystore.authentication;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.welravel.skystore.authentication.provider.common.OAuthProviderInternal;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a {@link android.webkit.WebView} using the login url from an
 * {@link OAuthProviderInternal} and propagates any valid
 * extracted data as response to a broadcast. Used to implement the {@link Module#getLoginIntent(Context,
 * com.welravel.skystore.authentication.Module.Environment, HashMap)} method.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebOAuthActivity extends Activity {
    /**
     * Joins the parts of the diagnostic descriptions sent through broadcastNonFatalIntent.
     */
    public static final String SEPARATOR = " | ";

    // WebViewClient 's methods string constants
    public static final String WEB_OAUTH_ACTIVITY_ON_RECEIVED_ERROR = "WebOAuthActivity::onReceivedError : ";
    public static final String WEB_OAUTH_ACTIVITY_ON_RECEIVED_SSL_ERROR = "WebOAuthActivity::onReceivedSslError : ";

    /**
     * Action broadcast by onCancel when the user leaves with the exit or back button; it carries
     * no extras.
     */
    public static final String USER_CANCEL = "authenticationCanceled";
    public static final String AUTH_TOKEN_EXTRA = "authenticationToken" + ".extra";
    public static final String AUTH_ERROR_EXTRA = "authenticationError" + ".extra";
    public static final String TIMEOUT_URL = "timeout.url";
    public static final String EXCEPTION_THROWN = "WebOAuth.Exception";
    public static final String EXCEPTION_DESCRIPTION = "exception.description";
    public static final String TIMEOUT = "WebOAuth.Timeout";
    /**
     * A failing URL equal to this, ignoring case, makes publishFailAndFinish finish quietly
     * without a failure broadcast.
     */
    public static final String AUTH_USER_CANCEL = "skystore" + "://auth?error=user_cancel";
    public static final String OAUTH_TOKEN_ACQUISITION_FAIL_ACTION = "WebOAuth" + ".TokenAcquisition.fail";
    /**
     * Host whose request errors, on Lollipop and later, are logged as non-fatal but never count as
     * page loading errors.
     */
    public static final String DECOMMISIONED_ANALYTICS_FAW_SKY_COM = "analytics.tracking.example";
    public static final String OAUTH_TOKEN_ACQUISITION_SUCCESS_ACTION = "WebOAuth" + ".TokenAcquisition.success";
    private static final String TAG = WebOAuthActivity.class.getSimpleName();
    /**
     * Intent extra keys written by getNavigationIntent and read back in onNewIntent.
     */
    private static String PARAM_ENVIRONMENT = "oAuthEnvironment" + ".param.environment";
    private static String PARAM_EXTRA_QUERY_PARAMS = "oAuthEnvironment" + ".param.extraQueryParams";
    private WebView webView;
    private View progress;
    private Button exitButton;
    private RelativeLayout exitButtonBackground;
    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread; it is cleared on
     * every new intent and in finish, so no check from an earlier page can fire afterwards.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());


    /**
     * Used by {@link Module} to create an intent that allows into this activity.
     *
     * @param environment An environment to be used.<br/>
     * @param extraQueryParams Query parameters appended to the login url.
     * @return An intent carrying the environment and the extra query parameters.
     */
    static Intent getNavigationIntent(final Context context,
                                      final Module.Environment environment,
                                      final HashMap<String,
                                              String> extraQueryParams) {
        // REORDER_TO_FRONT brings an existing instance forward, which then receives this intent
        // through onNewIntent and reloads the login page instead of a second instance being
        // created.
        Intent intent = new Intent(context, WebOAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The enum travels as a Serializable extra; onNewIntent fails the login if either key is
        // absent, though a parameter map that is present but null is accepted.
        intent.putExtra(PARAM_ENVIRONMENT, environment);
        intent.putExtra(PARAM_EXTRA_QUERY_PARAMS, extraQueryParams);
        return intent;
    }




    /*Show the webProgress and hide the webView and exit button*/
    private void displayProgress() {
        // Shown while the page loads; displayContent reverses it once onPageFinished sees no
        // loading error.
        progress.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        exitButtonBackground.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
    }

    /*Hide the webProgress and show the webView and exit button*/
    private void displayContent() {
        progress.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        exitButtonBackground.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
    }


    /*
     * Broadcasts the acquired token and finishes the activity.
     *
     * @param token The received token.
     */
    private void publishSuccessAndFinish(final String token) {
        Log.i(TAG, "publishSuccessAndFinish");
        final Intent intent = new Intent(OAUTH_TOKEN_ACQUISITION_SUCCESS_ACTION);
        intent.putExtra(AUTH_TOKEN_EXTRA, token);
        // A local broadcast reaches only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }


    /*
     * Errors happened while we tried to login or register user using the authorization WebView.
     *
     * @param exception The occurred exception if it is presented.
     */
    private void publishFailAndFinish(final Optional<VolleyError> exception, final String failingUrl) {
        Log.i(TAG, "publishErrorAndFinish");
        /*Sign in request was canceled by the user, so just finish*/
        if (failingUrl != null && failingUrl.equalsIgnoreCase(AUTH_USER_CANCEL)) {
            finish();
            return;
        }

        exception.ifPresent(Throwable::printStackTrace);
        final Intent intent = new Intent(OAUTH_TOKEN_ACQUISITION_FAIL_ACTION);
        // Failures with no Volley error, such as a missing environment or a page that failed to
        // load, send the action without the error extra.
        if (exception.isPresent()) {
            intent.putExtra(AUTH_ERROR_EXTRA, exception.get());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes the launch intent through the same setup that a reordered instance uses when it
        // receives a new one.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        // A reused instance still holds the previous page's WebView; its timeout, load and client
        // are torn down before the layout is replaced.
        if (webView != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.destroy();
        }
        setContentView(R.layout.web_oauth_activity);
        requestOrientation();

        final Module.Environment environment = (Module.Environment) intent.getSerializableExtra(
                PARAM_ENVIRONMENT);
        // Without any extras the environment is null, so the short-circuit keeps getExtras from
        // being reached on an empty intent.
        if (environment == null || !intent.getExtras().containsKey(
                PARAM_EXTRA_QUERY_PARAMS
        )) {
            publishFailAndFinish(Optional.absent(), null);
            return;
        }
        // Provider built for this environment; the same instance supplies the login URL, headers,
        // redirect checks and signIn used below.
        final OAuthProviderInternal provider = Module.getProviderInternal(this, environment);
        String url = provider.getLoginUrl();
        Log.i(TAG, String.format("Login page url = %s", url));

        final HashMap<String, String> extraQueryParams = (HashMap<String,
                String>) intent.getSerializableExtra(PARAM_EXTRA_QUERY_PARAMS);
        // Each entry is joined with "?" if the URL has none yet and "&" otherwise: "/login" with
        // a=1 and b=2 becomes "/login?a=1&b=2", in the map's iteration order, with values inserted
        // as given.
        if (extraQueryParams != null && extraQueryParams.size() > 0) {
            for (Map.Entry<String, String> entry : extraQueryParams.entrySet()) {
                url += String.format("%s%s=%s", url.contains("?") ? "&" : "?",
                                     entry.getKey(),
                                     entry.getValue());
            }
        }
        progress = findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.web_view);
        exitButton = (Button) findViewById(R.id.exit_button);
        exitButtonBackground = (RelativeLayout) findViewById(R.id.exit_button_bg);

        /*The exit button cancels the sign in*/
        exitButton.setOnClickListener(view -> onCancel());

        // The spinner covers the WebView until the first page finishes loading without error.
        displayProgress();
        webView.setWebViewClient(new WebViewClient() {
            // pageLoadfinish marks that the current page has finished, loadingError that an error
            // arrived before it did, and timeout that the page has not finished since it started.
            private boolean pageLoadfinish = false;
            private boolean loadingError = false;
            private boolean timeout = true;

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                // Each page start replaces any pending check with its own 20-second check.
                timeout = true;
                // Fires only if onPageFinished has not cleared the flag; the TIMEOUT broadcast
                // carries the URL that was loading.
                final Runnable runnable = () -> {
                    if (timeout) {
                        final Intent intent = new Intent(TIMEOUT);
                        intent.putExtra(TIMEOUT_URL, url);
                        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
                        finish();
                    }
                };
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler.postDelayed(runnable, 20000);
            }

            private void triggerLoadingError() {
                // Errors arriving after a page has finished, such as from later subresources,
                // leave the flag alone and are not reported as a failure.
                if (!pageLoadfinish) {
                    loadingError = true;
                }
            }

            @Override
            public void onReceivedError(
                    final WebView view,
                    final int errorCode,
                    final String description,
                    final String failingUrl
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On Marshmallow and later the request-based overload does the logging, so this
                // one logs only on older versions and an error is not logged twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    broadcastNonFatalIntent(WEB_OAUTH_ACTIVITY_ON_RECEIVED_ERROR + description + SEPARATOR + failingUrl);
                }
                triggerLoadingError();
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // A finished page stops the pending timeout from firing and decides the outcome:
                // shown if no loading error is recorded, otherwise reported as a failure with its
                // URL.
                timeout = false;
                pageLoadfinish = true;
                if (!loadingError) {
                    displayContent();
                } else {
                    publishFailAndFinish(Optional.absent(), url);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(
                    final WebView view,
                    final WebResourceRequest request,
                    final WebResourceError error
            ) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    broadcastNonFatalIntent(WEB_OAUTH_ACTIVITY_ON_RECEIVED_ERROR + error.getErrorCode()
                            + SEPARATOR + error.getDescription() + SEPARATOR + "requestURL: " + request.getUrl().toString());
                }

                /* Errors from the decommissioned analytics host do not count as loading errors. */
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !DECOMMISIONED_ANALYTICS_FAW_SKY_COM.equals(
                        request.getUrl().getHost()
                )) {
                    // Below Lollipop the host test is skipped and every error counts.
                    triggerLoadingError();
                }
            }

            @Override
            public void onReceivedSslError(final WebView view,
                                           final SslErrorHandler handler,
                                           final SslError error)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    broadcastNonFatalIntent(WEB_OAUTH_ACTIVITY_ON_RECEIVED_SSL_ERROR + error.getUrl());
                }

                // The default WebViewClient handling cancels the load on an SSL error, and the
                // error is also counted as a loading error.
                super.onReceivedSslError(view, handler, error);
                triggerLoadingError();
            }


            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view,
                    String url
            ) {

                Log.v(TAG, String.format("shouldOverrideUrlLoading(url:%s)", url));
                // A new navigation clears the finished flag so that errors from the coming page
                // count again.
                pageLoadfinish = false;
                final String authorizationCode = provider.tryExtractAuthorizationCode(url);
                // Any URL the provider does not claim, or one without a code, loads normally in
                // the WebView.
                if (!provider.shouldHandleRedirect(url) || Strings.isNullOrEmpty(authorizationCode)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // Clears errors seen on earlier pages, since the outcome now depends only on the
                // signIn callbacks.
                loadingError = false;
                provider.signIn(
                        authorizationCode,
                        WebOAuthActivity.this::publishSuccessAndFinish,
                        volleyError -> publishFailAndFinish(Optional.fromNullable(volleyError), url)
                );

                // Returning true stops the WebView from loading the redirect URL itself.
                return true;
            }
        });

        /*
          Clear previous cookies if any in order to start off with a clean slate
        */
        CookieManager.getInstance().removeSessionCookie();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Loads the final URL with the provider's login headers; the client above takes over from
        // the first onPageStarted.
        webView.loadUrl(url, provider.getLoginRequestHeaders());
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    private boolean isInvalidSSLError() {
        return null != webView ? webView.getSettings()
                .getUserAgentString()
                .matches(".*Chrome/54(\\.[0-9]+)*.*") : false;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and cancels the login only once there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onCancel();
        }
    }

    public void requestOrientation() {
        // Locks portrait only where the portrait_lock resource is true; otherwise the orientation
        // is left to the system.
        if (getResources().getBoolean(R.bool.portrait_lock)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void finish() {
        // Overridden so that every exit, whether success, failure, timeout or cancel, also stops
        // the timeout and releases the WebView; the null check covers finishing before the
        // layout's views were looked up.
        super.finish();
        Log.i(TAG, "finish");
        timeoutHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.destroy();
        }
    }

    private void broadcastNonFatalIntent(String description) {
        // Diagnostic only: the EXCEPTION_THROWN broadcast does not end the login.
        final Intent intent = new Intent(EXCEPTION_THROWN);
        intent.putExtra(EXCEPTION_DESCRIPTION, description);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void onCancel() {
        // Finishes before broadcasting, so the cancel broadcast goes out after the WebView is
        // already torn down.
        finish();
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent(USER_CANCEL));
    }
}
