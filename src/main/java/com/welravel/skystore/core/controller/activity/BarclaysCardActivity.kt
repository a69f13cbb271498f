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
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.welravel.skystore.core.R
import com.welravel.skystore.core.model.analytics.AnalyticDataKey
import com.welravel.skystore.core.model.url.SkyUrlProvider
import com.welravel.skystore.core.module.model.ObjectMapperModule
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule
import com.welravel.skystore.core.module.model.request.RequestQueueModule
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule
import com.welravel.skystore.core.util.TestFairy
import com.welravel.skystore.core.view.widget.OnToolbarClickListener
import com.welravel.skystore.core.view.widget.ToolbarActionItem
import com.welravel.skystore.models.ResponseDtoBase
import com.welravel.skystore.presentation.PendingActions.services.PutCompletePayment
import com.welravel.skystore.services.AsyncTransaction
import com.welravel.skystore.support.util.Log

import kotlinx.android.synthetic.main.activity_webexternal.*

class BarclaysCardActivity @JvmOverloads constructor(val requestQueue: RequestQueue = RequestQueueModule.requestQueue(),
                           private val skyUrlProvider: SkyUrlProvider = SkyUrlProviderModule.skyUrlProvider()) : BaseActivity(), Response.ErrorListener {

    // Set by showWebViewLoadError and cleared at the start of loadUrl; while true, onPageFinished
    // neither tracks analytics nor shows the WebView again, so a failed page stays hidden behind
    // the error dialog.
    private var loadError: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webexternal)

        // The toolbar and the WebView client are set up before start() so that interception and
        // error callbacks already apply to the first page load.
        initializeToolbar()
        initializeWebView()

        TestFairy.hideView(R.id.web_view)

        start()
    }

    fun initializeToolbar() {
        toolbar_include.setBackgroundDrawable(resources.getDrawable(R.drawable.top_bar_color))
        toolbar.setupWebExternalPageToolbar()
        toolbar.setToolbarClickListener(object : OnToolbarClickListener {
            override fun onActionItemClicked(tappedActionItem: ToolbarActionItem) {
                when (tappedActionItem) {
                    ToolbarActionItem.CLOSE, ToolbarActionItem.BACK -> {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        // Stops any load and destroys the WebView before super.onDestroy(); if the view is not
        // found, nothing is torn down.
        findViewById<WebView>(R.id.webView)?.run {
            stopLoading()
            destroy()
        }

        super.onDestroy()
    }


    override fun onBackPressed() {
        // Back first walks the WebView's own history and finishes only when there is none or no
        // WebView is found.
        findViewById<WebView>(R.id.webView)?.run {
            if (canGoBack()) {
                goBack()
            } else {
                finishWithResult()
            }
        } ?: finishWithResult()
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onErrorResponse(error: VolleyError) {
        // Authentication failures get their own message and skip the analytics mapping in
        // handleError.
        if (error is AuthFailureError) {
            showGenericErrorBoxSignIn(getString(R.string.authenticatorErrorUnknownError))
        } else {
            handleError(error)
        }
    }

    private fun start() {
        // With no endpoint extra nothing is loaded, and the screen stays without a page.
        val skyPayUrl: String? = intent.getStringExtra(PARAM_URL)
        skyPayUrl?.let {
            loadUrl(skyPayUrl)
        }
    }

    private fun handleError(error: VolleyError) {
        // Each branch records the analytics entry and then shows that same entry's message; the
        // else branch takes a plain VolleyError and any subtype not listed.
        when (error) {
            is NoConnectionError, is NetworkError -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors()
                showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_NETWORK_CONNECTION.message)
            }
            is ServerError -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MANAGED_ERROR.setAnalyticsMessageForErrors()
                showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MANAGED_ERROR.message)
            }
            is TimeoutError -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_RESPONSE_TIMEOUT.setAnalyticsMessageForErrors()
                showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_RESPONSE_TIMEOUT.message)
            }
            is ParseError -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MALFORMED_RESPONSE_DATA.setAnalyticsMessageForErrors()
                showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_MALFORMED_RESPONSE_DATA.message)
            }
            is BadUrlError -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_INVALID_ENDPOINT.setAnalyticsMessageForErrors()
                showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_API_INVALID_ENDPOINT.message)
            }
            else -> {
                AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_UNKNOWN.setAnalyticsMessageForErrors()
                showGenericErrorBoxSignIn(AnalyticsForErrorMessage.AUTHENTICATOR_ERROR_UNKNOWN.message)
            }
        }
    }

    private fun loadUrl(url: String) {
        // When canCommitTransaction() is false the call does nothing, so no spinner is shown and
        // loadError keeps its old value.
        if (canCommitTransaction()) {
            Log.i("BarclaysCardActivity", "loadUrl([url:$url])")
            // Reset so that the coming onPageFinished can track analytics and reveal the page.
            loadError = false
            prg_signin.visibility = View.VISIBLE
            webView!!.visibility = View.VISIBLE
            webView!!.loadUrl(url)
        }
    }

    private fun initializeWebView() {
        findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // The default handler cancels the load, and the error dialog is then shown.
                super.onReceivedSslError(findViewById<WebView>(R.id.webView), handler, error)
                showWebViewLoadError()
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (!loadError) {
                    val pageType = when (url.startsWith(MPP_COMPLETE)) {
                        true -> "pinSetup"
                        false -> if (url.contains("mpp")) "mpp" else "skyid"
                    }

                    analyticsContext.newContext()
                            .put(AnalyticDataKey.SECTION_0, pageType)
                            .put(AnalyticDataKey.URL, url)
                            .trackState()
                    prg_signin.visibility = View.GONE
                    findViewById<WebView>(R.id.webView)?.visibility = View.VISIBLE
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, skyPayUrl: String): Boolean {
                // Returning true stops the WebView from loading the URL itself; every URL without
                // the MPP_COMPLETE prefix returns false and loads normally.
                val urlWasIntercepted = skyPayUrl.startsWith(MPP_COMPLETE)

                if (urlWasIntercepted) {
                    // The spinner stays visible and the page hidden while the callback request
                    // runs, until the activity finishes.
                    prg_signin.visibility = View.VISIBLE
                    findViewById<WebView>(R.id.webView)?.visibility = View.INVISIBLE

                    barclaysCallback(skyPayUrl)
                }

                return urlWasIntercepted
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                when {
                    // For URLs that contain the app scheme, ERROR_UNSUPPORTED_SCHEME is ignored
                    // and any other code shows the protocol error; failures on all other URLs go
                    // to showWebViewLoadError.
                    failingUrl.contains(PROTOCOL) -> {
                        if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                            AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_PROTOCOL.setAnalyticsMessageForErrors()
                            showGenericErrorBoxSignIn(AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_PROTOCOL.message)
                        }
                    }
                    else -> showWebViewLoadError()
                }
            }
        }

        // JavaScript is turned on after the client is set, and before start() loads the endpoint.
        findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
    }

    private fun barclaysCallback(url: String) {
        // The whole callback URL is sent to the complete-payment endpoint only when it contains
        // AUTHORISED anywhere. On success "mppAdded" is stored as true and the result is
        // RESULT_OK. On a request error, or when AUTHORISED is missing, the result is code 74.
        if (url.contains(PARAM_COMPLETE_PAYMENT_SUCCESS)) {
            PutCompletePayment(skyUrlProvider.getCompletePaymentAccountSetupEndpoint(),
                    url, RequestQueueModule.requestQueue(), PutCompletePayment.getRequestFactory(ObjectMapperModule.objectMapper(),
                    HeaderProviderModule.authenticatedHeaderProvider()))
                    .execute(AsyncTransaction.SuccessCallback<ResponseDtoBase> {
                        SkyPreferencesModule.skyPreferences().addOrUpdateBoolean("mppAdded", true)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, AsyncTransaction.ErrorCallback {
                        setResult(74)
                        finish()
                    })
        } else {
            setResult(74)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 1042 is handled: result 62 finishes the activity and 14 shows the
            // load error, while other results are ignored.
            1042 -> when (resultCode) {
                62 -> finish()
                14 -> showWebViewLoadError()
            }
        }
    }

    private fun showWebViewLoadError() {
        // Marking the error first stops a later onPageFinished from making the hidden WebView
        // visible again.
        loadError = true
        webView?.visibility = View.INVISIBLE
        prg_signin.visibility = View.GONE
        AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors()
        showGenericErrorBoxSignIn(AnalyticsForErrorMessage.SIGN_IN_ERROR_NETWORK_CONNECTION.message)
    }

    companion object {
        private const val PROTOCOL = "skystore://"

        private const val MPP_COMPLETE = "${PROTOCOL}mpp"
        private const val PARAM_URL = "endpoint"

        private const val PARAM_COMPLETE_PAYMENT_SUCCESS = "AUTHORISED"

        @JvmStatic
        fun getBarclaysIntent(context: Context, endpoint: String): Intent {
            val intent = Intent(context, BarclaysCardActivity::class.java)
            intent.putExtra(PARAM_URL, endpoint)
            return intent
        }
    }
}
