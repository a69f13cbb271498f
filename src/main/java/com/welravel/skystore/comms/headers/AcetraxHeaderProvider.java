/*
 * Produces the base header set for API requests from AcetraxHeaderData and the build properties,
 * plus a per-request id. That id is also recorded as a crash key. Each call returns a new mutable
 * map, which wrapping providers extend.
 */
package com.welravel.skystore.comms.headers;

import android.os.Build;

import com.android.volley.Request;
import com.welravel.skystore.support.util.FirebaseUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AcetraxHeaderProvider implements HeaderProvider {

    public final AcetraxHeaderData data;
    /**
     * Holds the first 13 characters of a UUID, which is 8 hex digits, a dash and 4 hex digits. The
     * value is fixed for the lifetime of this provider.
     */
    public final String requestIdStarter;
    /**
     * These are mutable statics shared by every instance; requestIdStarter captures requestIdIndex
     * at construction, while getRequestId reads both values on each call.
     */
    public static int requestIdIndex = 13;
    public static int requestIdLength = 36;

    public AcetraxHeaderProvider(final AcetraxHeaderData data) {
        this.data = data;
        this.requestIdStarter = UUID.randomUUID().toString().substring(0, requestIdIndex);
    }

    @Override
    public <T> Map<String, String> getHeaders(final Request<T> request) {
        String requestId = getRequestId();
        Map<String, String> headers = new HashMap<>(7);
        headers.put("X-API-Device-Id", data.androidID);
        headers.put("X-API-Device-Model", Build.MODEL);
        headers.put("X-API-Device-Manufacturer", Build.MANUFACTURER);
        headers.put("X-API-Device-OS", data.deviceOS);
        headers.put("X-API-Device-Type", data.deviceType);
        headers.put("X-API-Device-Firmware", Build.VERSION.RELEASE);
        headers.put("X-API-Key", data.apiKey);
        headers.put("X-API-User-Agent", String.format("Android/%s", data.version));
        headers.put("X-SkyInt-RequestId", requestId);
        headers.put("X-SkyOTT-Application", data.skyOTTApplication);
        FirebaseUtils.addOrUpdateCrashKey("last_requestId", requestId);
        return headers;
    }

    /**
     * Joins the fixed 13-character prefix with characters 13 to 35 of a fresh UUID. The result is
     * a 36-character string shaped like a UUID: the prefix is shared by every request from this
     * instance, and the rest varies per request.
     */
    private String getRequestId() {
        return this.requestIdStarter +
                UUID.randomUUID().toString().substring(requestIdIndex, requestIdLength);
    }
}
