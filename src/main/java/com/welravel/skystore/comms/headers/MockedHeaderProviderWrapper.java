package com.welravel.skystore.comms.headers;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.HashMap;
import java.util.Map;

public class MockedHeaderProviderWrapper implements HeaderProvider {

    /**
     * Maps each header name to the preference key that holds its value.
     */
    private final HashMap<String, String> HEADERS = new HashMap<String, String>() {
        {
            put("X-API-Mockprofile", "mockProfilesHeader");
            put("SkyStore-Pizza-Party", "pizzaPartyHeader");
            put("SkyStore-Language-Override", "overrideLanguageHeader");
        }
    };

    private final HeaderProvider baseHeaderProvider;
    private final SkyPreferences skyPreferences;

    public MockedHeaderProviderWrapper(final HeaderProvider baseHeaderProvider, SkyPreferences skyPreferences) {
        this.baseHeaderProvider = baseHeaderProvider;
        this.skyPreferences = skyPreferences;
    }

    /**
     * Iterate through our hashmap of headers and perform a lookup on preferences using the value of each entry.
     * If we find anything then add it in to the headers
     *
     * @param request - the request in flight
     * @return Map of KVPs to be transmitted to API Layer
     * @throws AuthFailureError
     */
    @Override
    public <T> Map<String, String> getHeaders(final Request<T> request) throws AuthFailureError {
        // Copies the base headers, so overrides never touch the base provider's map.
        final Map<String, String> headers = new HashMap<>(baseHeaderProvider.getHeaders(request));

        // check each of our headers to see if we must set them
        for (final String key : HEADERS.keySet()) {
            // get the value from key in shared prefs, if set it will override base header
            String str = skyPreferences.getString(HEADERS.get(key), null);
            // A null or empty preference keeps the base value. A non-empty one replaces it.
            if (!TextUtils.isEmpty(str)) {
                headers.put(key, str);
            }
        }
        return headers;
    }
}
