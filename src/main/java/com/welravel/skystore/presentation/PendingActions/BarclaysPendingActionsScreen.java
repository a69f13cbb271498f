/*
 * Screen that shows a card setup page in a WebView inside the pending-actions page. It injects the
 * same postMessage bridge script as the secure protocol activity. onShow inflates the layout,
 * wires the WebView and bridge, sets up the toolbar, and loads an endpoint built from the stored
 * card DTO. Messages posted by the page are parsed as JSON, and a bank object whose canceled flag
 * is true makes the dispatcher dismiss the card flow. The toolbar close action tears down the
 * WebView and reports a cancel. Only the DTO survives recreation, through one bundle key.
 */
package com.welravel.skystore.presentation.PendingActions;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.util.PaymentWrapperEndpoint;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.CreditCardDto;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BarclaysPendingActionsScreen extends ScreenController<CTAHandler.Dispatcher> {

    /**
     * Same key string as MppPendingActionsScreen uses for its own DTO.
     */
    private static final String CREDITCARD_DTO_KEY = "MppPendingActionsScreen.MppDto";

    /**
     * Recreates the screen from a saved bundle through the private constructor, reading back what
     * saveScreenState wrote.
     */
    public static final Creator<BarclaysPendingActionsScreen> CREATOR = BarclaysPendingActionsScreen::new;

    private CreditCardDto mCreditCardDto;
    private View spinner;
    private WebView webView;

    private BarclaysPendingActionsScreen(Bundle bundle) {
        mCreditCardDto = bundle.getParcelable(CREDITCARD_DTO_KEY);
    }

    public BarclaysPendingActionsScreen(CreditCardDto mCreditCardDto) {
        this.mCreditCardDto = mCreditCardDto;
    }

    @Override
    public void saveScreenState(Bundle bundle) {
        // Only the DTO is kept, because views, bridge and client are all rebuilt in onShow.
        bundle.putParcelable(CREDITCARD_DTO_KEY, mCreditCardDto);
    }

    @Override
    public void onShow(final PageController pageController) {
        // The layout has to be set first, because the WebView, spinner and toolbar are all looked
        // up in it.
        pageController.setContentView(R.layout.pending_actions_webview);

        webView = (WebView) pageController.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The name injectedObject must match the identifier used in the script injected by
        // SecureWebViewClient.
        webView.addJavascriptInterface(new JsObject(), "injectedObject");
        webView.setWebViewClient(new SecureWebViewClient());

        spinner = pageController.findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);

        initializeToolbar(pageController);

        // The URL is derived from the DTO by PaymentWrapperEndpoint, unlike the MPP screen, which
        // reads the content link directly.
        String endpoint = PaymentWrapperEndpoint.getSetupWrapperEndpoint(mCreditCardDto);

        webView.loadUrl(endpoint);
    }

    private void initializeToolbar(PageController pageController) {
        View include = pageController.findViewById(R.id.toolbar_include);
        Toolbar toolbar = (Toolbar) include.findViewById(R.id.toolbar);
        include.setBackgroundDrawable(pageController.getResources().getDrawable(R.drawable.top_bar_color));
        toolbar.setupPendingActionsToolbar();
        toolbar.setToolbarClickListener(toolbarActionItem -> {
            switch (toolbarActionItem) {
                case CLOSE:
                    // The null check lets a second close tap skip teardown once the WebView has
                    // been destroyed and cleared. The cancel is still dispatched on every tap.
                    if (webView != null) {
                        webView.stopLoading();
                        // Detaching the client before destroy stops its callbacks from reaching
                        // the spinner or the cleared field.
                        webView.setWebViewClient(null);
                        webView.destroy();
                        webView = null;
                    }
                    ctaDispatcher.fireOnCancelOrBackPressed();
                    break;
                default:
                    break;
            }
        });
    }

    class SecureWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String js = "window.addEventListener('load', () => window.addEventListener('message', (e) => injectedObject.callback(JSON.stringify(e.data))));";
            webView.loadUrl("javascript:" + js);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            spinner.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null rather than throwing when the text is not a JSON object. For example, a page
     * posting the plain string hello arrives as "\"hello\"", which fails here, so callers must
     * check for null.
     */
    private JSONObject getJSONObjectFromSecureCallback(String message) {
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    class JsObject {
        @JavascriptInterface
        public void callback(String message) {
            Log.d("SecureProtocol", "callback");

            JSONObject response = getJSONObjectFromSecureCallback(message);

            if (response != null) {
                // optJSONObject returns null when the key is missing or not an object, so messages
                // unrelated to the bank are ignored.
                JSONObject bankResponse = response.optJSONObject("barclays");

                if(bankResponse != null) {
                    try {
                        // getBoolean accepts a boolean or the strings "true" and "false". A
                        // missing key or any other value throws, and the exception is only logged.
                        // For example, canceled true dismisses the flow, and canceled false does
                        // nothing.
                        boolean canceled = bankResponse.getBoolean("canceled");

                        if(canceled) {
                            ctaDispatcher.fireOnCreditCardDismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
