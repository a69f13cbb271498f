/*
 * Answers URL lookups by reading endpoint strings from SkyPreferences, many of them written by
 * SkyPreferencesUrlPopulator, and returns null for keys never stored. Search, suggestion and pdp
 * lookups append a value to a stored base. The maintenance, track-your-order and new pin
 * validation URLs come from the active Environment instead. Nothing is cached; each call reads
 * again.
 */
package com.welravel.skystore.core.model.url;

import android.text.TextUtils;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SkyResourcesUrlProvider implements SkyUrlProvider {

    private final SkyPreferences skyPreferences;

    public SkyResourcesUrlProvider(SkyPreferences skyPreferences) {
        this.skyPreferences = skyPreferences;
    }

    @Override
    public String pendingActionsUrl() {
        // Read under endpointuseractions, the key the populator fills from the userActions config.
        return skyPreferences.getString("endpointuseractions", null);
    }

    @Override
    public String createDeviceUrl() {
        return skyPreferences.getString("endpointcreatedevice", null);
    }

    @Override
    public String menuUrl() {
        return skyPreferences.getString("endpointMenu", null);
    }

    /**
     * Reads the signIn key, which the populator fills from the ConfigurationSignIn config rather
     * than from authenticate.
     */
    @Override
    public String authenticateUrl() {
        return skyPreferences.getString("signIn", null);
    }

    @Override
    public String[] myLibraryUrls() {
        // The list is stored as one comma-separated string and split without trimming, so "a, b"
        // gives "a" and " b". Null or empty input yields an empty array, never null.
        String urlsStr = skyPreferences.getString("mylibraryEndpointList", null);
        return !TextUtils.isEmpty(urlsStr) ? urlsStr.split(",") : new String[0];
    }

    @Override
    public String ratingsUrl() {
        return skyPreferences.getString("endpointratings", null);
    }

    @Override
    public String adultPin() {
        return skyPreferences.getString("endpointadultpin", null);
    }

    @Override
    public String adultPinSet() {
        return skyPreferences.getString("endpointadultpinset", null);
    }

    @Override
    public String adultPinRecover() {
        return skyPreferences.getString("endpointadultpinrecover", null);
    }

    @Override
    public String transactPinSetUrl() {
        return skyPreferences.getString("endpointpaymentpinset", null);
    }

    @Override
    public String transactPinGetUrl() {
        return skyPreferences.getString("endpointpaymentpinset", null);
    }

    @Override
    public String transactPinRecover() {
        return skyPreferences.getString("endpointpaymentpinrecover", null);
    }

    @Override
    public String searchUrl(String query) {
        String formattedQuery;
        try {
            // URLEncoder applies form encoding, so spaces become + and & becomes %26; for example,
            // "tom & jerry" becomes tom+%26+jerry. Java always supports UTF-8, so the wrapped
            // exception should not occur.
            formattedQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // The encoded query is appended directly, so the stored endpoint must end where the query
        // value starts. An unset key yields a string beginning with null.
        return skyPreferences.getString("endpointsearch", null) + formattedQuery;
    }

    @Override
    public String searchSuggestUrl(String query) {
        String formattedQuery;
        try {
            formattedQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // Same encoding and concatenation as searchUrl, applied to the suggestions endpoint.
        return skyPreferences.getString("endpointsearchsuggestions", null) + formattedQuery;
    }

    @Override
    public String pdpUrl(String pdpId) {
        // pdpId is appended unencoded; a base ending in pdp/ with id 123 gives a URL ending in
        // pdp/123.
        return skyPreferences.getString("endpointBasePdp", null) + pdpId;
    }

    @Override
    public String skyUserInfoUrl() {
        return skyPreferences.getString("endpointuserinfo", null);
    }

    @Override
    public String skyUserSession() {
        return skyPreferences.getString("endpointusersession", null);
    }

    @Override
    public String skyUserPreferences() {
        return skyPreferences.getString("endpointuserpreferences", null);
    }

    @Override
    public String mppPaymentSetupUrl() {
        return skyPreferences.getString("endpointmpp", null);
    }

    @Override
    public String paymentInfoUrl() {
        return skyPreferences.getString("endpointmppinfo", null);
    }

    @Override
    public String linkSkyAccountUrl() {
        return skyPreferences.getString("endpointlinkskyaccount", null);
    }

    @Override
    public String mySkyAccountUrl() {
        return skyPreferences.getString("endpointmyskyaccount", null);
    }

    @Override
    public String deviceStatusUrl() {
        return skyPreferences.getString("endpointDeviceStatus", null);
    }

    @Override
    public String emailUsUrl() {
        return skyPreferences.getString("ENDPOINT_EMAIL_US", null);
    }

    @Override
    public String hdDeviceListUrl() {
        return skyPreferences.getString("endpointHdDevicesList", null);
    }

    @Override
    public String maintenancePageUrl() {
        // Taken from the active Environment, so it works before any menu has populated
        // preferences.
        return getActiveEnvironment().getMaintenanceUrl();
    }

    @Override
    public String getTrackYourOrderUrl() {
        return getActiveEnvironment().getTrackYourOrderUrl();
    }

    @Override
    public String getCompletePaymentAccountSetupEndpoint() {
        return skyPreferences.getString("completePaymentAccountSetup", null);
    }

    @Override
    public String dynamicLabelsUrl() {
        return skyPreferences.getString("htmllabel", null);
    }

    @Override
    public String transactPinValidateUrlNew() {
        return getActiveEnvironment().getTransactPinCheckUrl();
    }

    @Override
    public Environment getActiveEnvironment(){
        // Resolved anew on each call through the MainAppModule application context; all four
        // Environment-based URLs go through here.
        return EnvironmentHelper.getActiveEnvironment(MainAppModule.mainAppContext());
    }

    @Override
    public String adultPinValidateUrlNew() {
        return getActiveEnvironment().getAdultPinCheckUrl();
    }
}
