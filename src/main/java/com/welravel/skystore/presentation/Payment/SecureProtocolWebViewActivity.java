/*
 * Hosts a full-screen WebView that loads the endpoint passed in the launching intent and reports
 * back to the caller through activity results. When a page starts, a script is injected that waits
 * for the window's load event and then forwards each postMessage payload, as JSON text, to the
 * JsObject bridge. The bridge finishes the activity with result code 77 and the message under
 * PARAM_SECURE_MESSAGE. Pressing back finishes with result code 78 and no data. The spinner stays
 * up until a page finishes loading.
 */
package com.welravel.skystore.presentation.Payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welravel.skystore.core.R;
import com.welravel.skystore.support.util.Log;

public class SecureProtocolWebViewActivity extends Activity {

    /**
     * Extra key under which JsObject returns the posted message string in the result intent.
     */
    public static final String PARAM_SECURE_MESSAGE = "message";
    private static final String PARAM_ENDPOINT = "endpoint";

    private View spinner;
    public WebView webView;

    /**
     * REORDER_TO_FRONT brings a running instance of this activity forward instead of stacking
     * another one on top.
     */
    public static Intent getSecureNavigationIntent(Context context, String endpoint) {
        Intent intent = new Intent(context, SecureProtocolWebViewActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(PARAM_ENDPOINT, endpoint);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secure_protocol_activity);

        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the injected listener script to run. The bridge is exposed to
        // page scripts as injectedObject, the same identifier the script calls.
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsObject(), "injectedObject");
        webView.setWebViewClient(new SecureWebViewClient());

        String endpoint = getIntent().getStringExtra(PARAM_ENDPOINT);

        webView.loadUrl(endpoint);
    }

    @Override
    public void onBackPressed() {
        Log.d("SecureProtocol", "backPressed");

        setResult(78);
        finish();
    }

    class SecureWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on every page start. The message listener is only added once load fires, so
            // messages posted before load are not forwarded. Each event's data goes through
            // JSON.stringify, so the bridge always receives a string.
            String js = "window.addEventListener('load', () => window.addEventListener('message', (e) => injectedObject.callback(JSON.stringify(e.data))));";
            webView.loadUrl("javascript:" + js);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner and reveals the WebView on every finished page, including later
            // navigations.
            spinner.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

    }

    class JsObject {
        @JavascriptInterface
        public void callback(String message) {
            Log.d("SecureProtocol", "callback");

            Intent intent = new Intent();
            intent.putExtra(PARAM_SECURE_MESSAGE, message);
            // Result code 77 marks a message result. Back presses use 78, so callers can tell the
            // two apart by code alone.
            setResult(77, intent);
            finish();
        }
    }
}
