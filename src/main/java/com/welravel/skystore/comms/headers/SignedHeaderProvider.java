/*
 * Adds authorization as its parent does, then signs the request URL with HMAC-SHA1 under a
 * configured key. The signer name and the signature are sent as two headers.
 */
package com.welravel.skystore.comms.headers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.welravel.skystore.support.util.Crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class SignedHeaderProvider extends AuthorizedAcetraxHeaderProvider {

    public static final String HEADER_SIGNATURE_AUTHORITY = "X-CC-Name";
    public static final String HEADER_SIGNATURE_VALUE = "X-CC-Signature";
    private final String name;
    private final String key;

    public SignedHeaderProvider(final HeaderProvider baseHeaderProvider, final String authToken, final String signatureAuthority, final String signatureKey) {
        super(baseHeaderProvider, authToken);
        this.name = signatureAuthority;
        this.key = signatureKey;
    }

    @Override
    public <T> Map<String, String> getHeaders(final Request<T> request) throws AuthFailureError {
        final Map<String, String> headers = super.getHeaders(request);
        String signature = null;
        try {
            // The signature depends only on the URL and the key, so requests to the same URL carry
            // the same signature.
            signature = Crypto.hmacSha1(request.getUrl(), key);
            // A null signature omits both headers, so the name is never sent without a signature.
            if (signature != null) {
                headers.put(HEADER_SIGNATURE_AUTHORITY, name);
                headers.put(HEADER_SIGNATURE_VALUE, signature);
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // A missing algorithm or a bad key becomes an Error rather than an AuthFailureError,
            // so callers that catch AuthFailureError do not handle it.
            throw new Error(e); // Critical error
        }

        return headers;
    }
}
