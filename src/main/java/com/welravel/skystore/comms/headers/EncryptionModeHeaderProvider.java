/*
 * Adds an X-API-Encryption-Mode header, when a mode was configured, to the copied headers of a
 * wrapped provider.
 */
package com.welravel.skystore.comms.headers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.Map;

public class EncryptionModeHeaderProvider extends AuthenticatedAcetraxHeaderProvider {

    public static final String HEADER_ENCRYPTION_MODE = "X-API-Encryption-Mode";
    private final String encryptionMode;

    public EncryptionModeHeaderProvider(final HeaderProvider provider, final SkyPreferences preferences, final String encryptionMode) {
        super(provider, preferences);
        this.encryptionMode = encryptionMode;
    }

    @Override
    public <T> Map<String, String> getHeaders(final Request<T> request) throws AuthFailureError {
        // The superclass returns a copy, so adding the mode header here never alters the wrapped
        // provider's map.
        final Map<String, String> headers = super.getHeaders(request);
        // A null or empty mode skips the header rather than sending an empty value.
        if (!Strings.isNullOrEmpty(encryptionMode)) {
            headers.put(HEADER_ENCRYPTION_MODE, encryptionMode);
        }
        return headers;
    }
}
