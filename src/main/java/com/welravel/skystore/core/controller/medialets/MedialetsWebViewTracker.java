/*
 * Reports app-launch, rental and purchase events by loading a bundled HTML page into an invisible
 * WebView attached to the Activity's content view, then calling its performMedialetsTracking
 * JavaScript function. Each public callback maps to an action name and hands off to track.
 * Purchases and rentals also pass an amount and a conversion id built from a currency label plus
 * the transaction id. Nothing is loaded unless two preference flags, the enable flag and the
 * vendor consent flag, are both true.
 */
package com.welravel.skystore.core.controller.medialets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;

public class MedialetsWebViewTracker implements MedialetsTracker {
    private static final String ACTION_FIRST_LAUNCH = "Android_Download";
    private static final String ACTION_RENTAL = "Android_Rental";
    private static final String ACTION_PURCHASE = "Android_Purchase";

    @Override
    public void onAppLaunch(Activity activity) {
        // Launch has no amount or transaction, so empty strings are passed and reach the script as
        // ''.
        track(activity, ACTION_FIRST_LAUNCH, "", "");
    }

    @Override
    public void onRented(Activity activity, String transactionCurrencySymbol, String transactionAmount, String rentId) {
        track(activity, ACTION_RENTAL, transactionAmount, createConversionId(transactionCurrencySymbol,rentId));
    }

    @Override
    public void onPurchased(Activity activity, String transactionCurrencySymbol, String transactionAmount, String skyPurchaseId) {
        track(activity, ACTION_PURCHASE, transactionAmount, createConversionId(transactionCurrencySymbol,skyPurchaseId));
    }

    private void track(final Activity activity, final String action, final String value, final String conversionId) {

        // Both checks run on every event, so toggling either preference takes effect on the next
        // call without recreating the tracker.
        if (isMedialyticsEnabled() && isMedialyticsConsentGranted()) {
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            final WebView webView = new WebView(activity);
            // The WebView must be attached to the window to load; INVISIBLE rather than GONE keeps
            // it in the layout while hiding it.
            viewGroup.addView(webView);

            webView.setVisibility(View.INVISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs only after the asset page has loaded, so the tracking function is
                    // defined by then. Arguments are escaped because they sit inside single
                    // quotes; a null argument becomes the text null inside quotes.
                    webView.loadUrl("javascript:performMedialetsTracking(" + "'" + escapeJs(action) + "', " + "'" + escapeJs(value) + "', '" + escapeJs(conversionId) + "');");
                }
            });
            webView.loadUrl("file:///android_asset/medialets_tracking.html");
        }
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJs(String text) {
        // Null is passed through instead of throwing.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; reversing the order would double the
        // backslash just added to each quote.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * @return TRUE if medialytics is enabled, otherwise FALSE
     */
    private boolean isMedialyticsEnabled() {
        return SkyPreferencesModule.skyPreferences().getBoolean("medialyticsEnable", true);
    }

    /**
     * @return TRUE if the vendor consent is added to preferences, otherwise false
     */
    private boolean isMedialyticsConsentGranted(){
        return SkyPreferencesModule.skyPreferences().getBoolean(MainAppModule.mainAppContext().getString(R.string.medialytics_vendor_id));
    }

    private String createConversionId(String transactionCurrencySymbol, String conversionId) {
        final StringBuilder conversionIdBuilder = new StringBuilder();

        // The symbol is trimmed and compared without case. For example, a symbol matching the GBP
        // symbol resource with id "123" gives the GBP label resource followed by "_123", while "$"
        // gives "NONE_123".
        if (transactionCurrencySymbol != null && transactionCurrencySymbol.trim().equalsIgnoreCase(MainAppModule.mainApp().getString(R.string.constant_gbp_currency_symbol))) {
            conversionIdBuilder.append(MainAppModule.mainApp().getString(R.string.constant_gbp_currency_label));
        } else if (transactionCurrencySymbol != null && transactionCurrencySymbol.trim().equalsIgnoreCase(MainAppModule.mainApp().getString(R.string.constant_euro_currency_symbol))) {
            conversionIdBuilder.append(MainAppModule.mainApp().getString(R.string.constant_euro_currency_label));
        } else {
            conversionIdBuilder.append("NONE");
        }

        // StringBuilder appends a null id as the text null, giving for example "NONE_null".
        return conversionIdBuilder.append("_").append(conversionId).toString();
    }
}
