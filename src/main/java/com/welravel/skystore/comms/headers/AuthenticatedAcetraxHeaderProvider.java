/*
 * Wraps another header provider and returns a fresh copy of its headers, so subclasses can add
 * entries without touching the map the wrapped provider returned.
 */
package com.welravel.skystore.comms.headers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.HashMap;
import java.util.Map;

public class AuthenticatedAcetraxHeaderProvider implements HeaderProvider {

    private final HeaderProvider baseHeaderProvider;
    private final SkyPreferences skyPreferences;

    public AuthenticatedAcetraxHeaderProvider(final HeaderProvider baseHeaderProvider, final SkyPreferences skyPreferences) {
        this.baseHeaderProvider = baseHeaderProvider;
        this.skyPreferences = skyPreferences;
    }

    @Override
    public <T> Map<String, String> getHeaders(final Request<T> request) throws AuthFailureError {
        // Because this is a copy, subclasses can put into it even when the base provider's map is
        // read-only.
        return new HashMap<>(baseHeaderProvider.getHeaders(request));
    }
}
