/*
 * Stamps an entitlement with a time taken from the response's HTTP Date header, read by Volley's
 * parser, and returns the same object.
 */
package com.welravel.skystore.core.model.converter;

import com.android.volley.toolbox.HttpHeaderParser;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;

import java.util.Map;

public class EntitlementItemConverter implements Converter<EntitlementVO, EntitlementVO> {

    @Override
    public EntitlementVO convertFromServerVO(EntitlementVO entitlementVO, Map<String, String> headers) {
        entitlementVO.setTimestamp(getTimestamp(headers));
        return entitlementVO;
    }

    /**
     * Uses the clock on the device when the headers or the Date header are missing.
     */
    private long getTimestamp(Map<String, String> headers) {
        if (headers != null) {
            String date = headers.get("Date");
            if (date != null) {
                return HttpHeaderParser.parseDateAsEpoch(date);
            }
        }
        return System.currentTimeMillis();
    }
}
