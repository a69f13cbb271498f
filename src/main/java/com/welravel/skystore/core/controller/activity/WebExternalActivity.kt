package com.welravel.skystore.core.controller.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.volley.AuthFailureError
import com.android.volley.BadUrlError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.welravel.skystore.comms.request.factories.PostRequestFactory
import com.welravel.skystore.core.R
import com.welravel.skystore.core.model.analytics.AnalyticDataKey
import com.welravel.skystore.core.model.url.SkyUrlProvider
import com.welravel.skystore.core.model.vo.client.enumeration.UserAccountType
import com.welravel.skystore.core.model.vo.server.payment.ServerMppSetupRequest
import com.welravel.skystore.core.model.vo.server.user.ServerMppSetupResponse
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule
import com.welravel.skystore.core.module.model.request.RequestQueueModule
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule
import com.welravel.skystore.core.util.TestFairy
import com.welravel.skystore.core.view.widget.OnToolbarClickListener
import com.welravel.skystore.core.view.widget.SkyProgressSpinner
import com.welravel.skystore.core.view.widget.Toolbar
import com.welravel.skystore.core.view.widget.ToolbarActionItem
import com.welravel.skystore.support.util.Log

class WebExternalActivity @JvmOverloads constructor(
        val requestQueue: RequestQueue = RequestQueueModule.requestQueue(),
        private val getMppUrlRequestFactory: PostRequestFactory<ServerMppSetupRequest, ServerMppSetupResponse> = PostRequestFactoryModule.mppGetUrlRequestFactory(),
        private val skyUrlProvider: SkyUrlProvider = SkyUrlProviderModule.skyUrlProvider()

) : BaseActivity(), Response.ErrorListener {
    /**
     * Becomes true when showWebViewLoadError runs and false again at the next loadUrl; while true,
     * onPageFinished does nothing, so a page that finishes after an error neither clears the error
     * state nor completes the flow.
     */
    private var loadError: Boolean = false
    /**
     * Set by start and reused by the retry branch in onActivityResult to repeat the same load.
     */
    private lateinit var currentState: State

    /**
     * The ordinal of these values travels in the intent, so reordering them changes which page an
     * existing caller gets.
     */
    enum class State {
        Specific_URL, MPPDetails, UserDetails, LinkMyAccount
    }

    /**
     * Success half of the payment setup request; the href from the response is loaded into the
     * WebView like any other URL.
     */
    private val getMppInfoListener = object : Response.Listener<ServerMppSetupResponse> {
        override fun onResponse(response: ServerMppSetupResponse) {
            loadUrl(response.content.hRef)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webexternal)

        initializeToolbar()
        initializeWebView()
        TestFairy.hideView(R.id.web_view)

        // -1 means the intent has no state extra, and then nothing is loaded. An ordinal outside
        // the enum range throws from the array lookup.
        val state = intent.getIntExtra(PARAM_STATE, -1)
        if (state != -1) {
            start(State.values()[state])
        }
    }

    /**
     * Close and back toolbar items both cancel the flow; other items are ignored.
     */
    fun initializeToolbar() {
        findViewById<View>(R.id.toolbar_include).setBackgroundDrawable(resources.getDrawable(R.drawable.top_bar_color))
        findViewById<Toolbar>(R.id.toolbar).setupWebExternalPageToolbar()
        findViewById<Toolbar>(R.id.toolbar).setToolbarClickListener(object : OnToolbarClickListener {
            override fun onActionItemClicked(item: ToolbarActionItem) {
                when (item) {
                    ToolbarActionItem.CLOSE, ToolbarActionItem.BACK -> {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                    else -> {}
                }
            }
        })
    }

    override fun onDestroy() {
        // Cancels queued requests whose tag is the listener object, so a late payment setup
        // response does not reach a destroyed activity.
        requestQueue.cancelAll(getMppInfoListener)

        val webView = findViewById<WebView>(R.id.webView)
        webView?.let {
            webView.stopLoading()
            webView.destroy()
        }

        super.onDestroy()
    }

    /**
     * The back key first walks the WebView's own history and cancels the activity only when there
     * is nothing to go back to.
     */
    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webView)

        if (webView == null) {
            finishWithResult()
        } else {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finishWithResult()
            }
        }
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Receives failures of the payment setup request, since this activity is passed as its error
     * listener. Authentication failures show a fixed message with no analytics; every other error
     * is classified by handleError.
     */
    override fun onErrorResponse(error: VolleyError) {
        if (error is AuthFailureError) {
            showGenericErrorBoxSignIn(getString(R.string.authenticatorErrorUnknownError))
        } else {
            handleError(error)
        }
    }

    /**
     * Each state ends in loadUrl: three do so directly, and payment details do so after the setup
     * request returns. Specific_URL with no URL extra loads nothing.
     */
    private fun start(state: State) {
        currentState = state

        when (state) {
            State.MPPDetails -> requestMppSetupUrl()

            State.UserDetails -> {
                val uri = skyUrlProvider.mySkyAccountUrl()
                loadUrl(uri)
            }


            State.LinkMyAccount -> {
                val uri = skyUrlProvider.linkSkyAccountUrl()
                loadUrl(uri)
            }

            State.Specific_URL -> {
                val uri = intent.getStringExtra(PARAM_URL)
                uri?.let {
                    loadUrl(uri)
                }
            }
        }
    }

    /**
     * Tests the Volley error subtype in order, records the matching analytics message and shows it
     * in the error box; any type not listed falls to the unknown error.
     */
    private fun handleError(error: VolleyError) {
        if (error is NoConnectionError || error is NetworkError) {
            AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors()
            showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_NETWORK_CONNECTION.message)
        } else if (error is ServerError) {
            AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MANAGED_ERROR.setAnalyticsMessageForErrors()
            showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MANAGED_ERROR.message)
        } else if (error is TimeoutError) {
            AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_RESPONSE_TIMEOUT.setAnalyticsMessageForErrors()
            showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_RESPONSE_TIMEOUT.message)
        } else if (error is ParseError) {
            AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MALFORMED_RESPONSE_DATA.setAnalyticsMessageForErrors()
            showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MALFORMED_RESPONSE_DATA.message)
        } else if (error is BadUrlError) {
            AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_INVALID_ENDPOINT.setAnalyticsMessageForErrors()
            showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_INVALID_ENDPOINT.message)
        } else {
            AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_UNKNOWN_ERROR.setAnalyticsMessageForErrors()
            showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_UNKNOWN_ERROR.message)
        }
    }

    /**
     * Skipped entirely when canCommitTransaction is false, so neither the spinner nor the load
     * starts then. Otherwise it clears the error flag, shows spinner and WebView and starts the
     * load; the spinner is hidden again by onPageFinished or showWebViewLoadError.
     */
    private fun loadUrl(url: String) {
        if (canCommitTransaction()) {
            Log.i("WebExternalActivity", "loadUrl([url:" + url + "])")
            loadError = false
            findViewById<SkyProgressSpinner>(R.id.prg_signin).visibility = View.VISIBLE
            findViewById<WebView>(R.id.webView)!!.visibility = View.VISIBLE
            findViewById<WebView>(R.id.webView)!!.loadUrl(url)
        }
    }

    /**
     * Asks the server for the payment setup page and hands it the app-scheme success and cancel
     * URLs, which shouldOverrideUrlLoading and onPageFinished later recognise.
     */
    private fun requestMppSetupUrl() {
        val body = ServerMppSetupRequest.Builder.aServerMppSetupRequest()
                .mode("MPP")
                .successUrl(MPP_COMPLETE)
                .cancelUrl(MPP_FAIL)
                .build()

        requestQueue.add(getMppUrlRequestFactory.createRequest(skyUrlProvider.mppPaymentSetupUrl(), Request.Method.POST, body, getMppInfoListener, this))
    }

    private fun initializeWebView() {
        findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            // The base call is given the activity's WebView rather than view; after it, the page
            // is handled as a load error.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                super.onReceivedSslError(findViewById<WebView>(R.id.webView), handler, error)
                showWebViewLoadError()
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (!loadError) {
                    val analyticsSectionName: String = if (url.startsWith(MPP_COMPLETE)) "pinSetup"
                    else if (url.contains("mpp")) "mpp"
                    else "skyid"

                    analyticsContext.newContext().put(AnalyticDataKey.SECTION_0, analyticsSectionName).put(AnalyticDataKey.URL, url).trackState()
                    findViewById<SkyProgressSpinner>(R.id.prg_signin).visibility = View.GONE
                    findViewById<WebView>(R.id.webView)?.visibility = View.VISIBLE

                    // A success page ends the activity with RESULT_OK; the spinner is shown and
                    // the WebView hidden first so the page is not seen while the activity
                    // finishes.
                    if (url.startsWith(MPP_COMPLETE)) {
                        findViewById<SkyProgressSpinner>(R.id.prg_signin).visibility = View.VISIBLE
                        findViewById<WebView>(R.id.webView)?.visibility = View.INVISIBLE
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // A URL containing the authorisation code marks the account type as primary in
                    // preferences before finishing with RESULT_OK.
                    if (url.contains(AUTHORISATION_CODE)) {
                        SkyPreferencesModule.skyPreferences().addOrUpdateString("account_type", UserAccountType.PRIMARY.toString())
                        findViewById<SkyProgressSpinner>(R.id.prg_signin).visibility = View.VISIBLE
                        findViewById<WebView>(R.id.webView)?.visibility = View.INVISIBLE
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }

            // The app-scheme success and cancel URLs are caught here so the WebView never tries to
            // load them.
            // Returning false lets the WebView load every other URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Success finishes with RESULT_OK, and fail goes through finishWithResult, which
                // sets RESULT_CANCELED.
                if (url.startsWith(MPP_COMPLETE)) {
                    setResult(Activity.RESULT_OK)
                    finish()
                    return true
                }
                if (url.startsWith(MPP_FAIL)) {
                    finishWithResult()
                    return true
                }
                return false
            }

            // Failing URLs outside the app scheme count as load errors. For app-scheme URLs the
            // unsupported scheme error is ignored, since the WebView cannot load them, and any
            // other code shows the protocol error box.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if (!failingUrl.contains(PROTOCOL)) {
                    showWebViewLoadError()
                } else {
                    when (errorCode) {
                        WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {}
                        else -> {
                            AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_PROTOCOL.setAnalyticsMessageForErrors()
                            showGenericErrorBoxSignIn(AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_PROTOCOL.message)
                        }
                    }
                }
            }
        }

        // Applied to the same WebView after its client is set, before any page is loaded by start.
        findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView)?.settings?.domStorageEnabled = true
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1042: result of the generic error box; 14 asks for a retry, 62 for leaving the page
        when (requestCode) {
            1042 -> when (resultCode) {
                14 -> {
                    val isConnected = ConnectivityCheckerModule.androidConnectivityChecker()
                    // The retry repeats the last state only when the device is connected;
                    // otherwise the load error is shown again, which reopens the error box.
                    if (isConnected.isConnected()) start(currentState)
                    else showWebViewLoadError()
                }
                62 -> finish()
            }
        }
    }

    /**
     * Sets loadError so that onPageFinished ignores later completions, hides the WebView and
     * spinner, and opens the error box whose result returns through onActivityResult.
     */
    private fun showWebViewLoadError() {
        loadError = true
        findViewById<WebView>(R.id.webView)?.visibility = View.INVISIBLE
        findViewById<SkyProgressSpinner>(R.id.prg_signin).visibility = View.GONE
        AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors()
        showGenericErrorBoxSignIn(AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_CONNECTION.message)
    }

    companion object {
        /**
         * Prefix shared by the app-scheme URLs; onReceivedError uses it to tell them apart from
         * web pages.
         */
        private const val PROTOCOL = "skystore://"
        private const val AUTHORISATION_CODE = "authorisationcode"

        private const val MPP_COMPLETE = "skystore://mpp"
        private const val MPP_FAIL = "skystore://fail"

        private const val PARAM_STATE = "paramState"
        private const val PARAM_URL = "paramUrl"

        @JvmStatic
        fun getWebExternalIntent(context: Context, state: State, url: String? = null): Intent {
            val intent = Intent(context, WebExternalActivity::class.java)
            intent.putExtra(PARAM_STATE, state.ordinal)
            intent.putExtra(PARAM_URL, url)
            return intent
        }
    }
}
