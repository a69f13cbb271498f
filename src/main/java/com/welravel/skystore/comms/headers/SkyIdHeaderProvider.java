/*
 * Builds a minimal header set in a new map on each call: a Content-Type read from resources and,
 * when it is non-empty, an Authorization value.
 */
package com.welravel.skystore.comms.headers;

import android.content.res.Resources;

import com.android.volley.Request;
import com.welravel.skystore.comms.R;

import java.util.HashMap;
import java.util.Map;

public class SkyIdHeaderProvider implements HeaderProvider {

    private final String contentType;
    private final String authorization;

    public SkyIdHeaderProvider(final Resources resources, final String authorization) {
        this.contentType = resources.getString(R.string.content_type);
        this.authorization = authorization;
    }

    @Override
    public <T> Map<String, String> getHeaders(final Request<T> request) {
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Content-Type", contentType);
        // authorization must be non-null here, because isEmpty is called on it with no null check.
        if (!authorization.isEmpty()) {
            headers.put("Authorization", authorization);
        }
        return headers;
    }
}
