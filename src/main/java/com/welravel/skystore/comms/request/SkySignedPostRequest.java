/*
 * POST request that accepts a reply only if its X-CC-Signature header equals an HMAC-SHA1 of the
 * body, keyed by the caller's key plus a token taken from the URL path. Verified replies are
 * parsed by SkyPostRequest; any other reply fails with BadServerSignature.
 */
package com.welravel.skystore.comms.request;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.support.util.Crypto;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class SkySignedPostRequest<F, T> extends SkyPostRequest<F, T> {

    private final String key;

    private final String token;

    public SkySignedPostRequest(ObjectMapper objMapper,
                                Class<T> c,
                                String baseUrl,
                                int httpMethod,
                                F requestDto,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener,
                                HeaderProvider headerProvider,
                                String key) {
        super(objMapper, c, baseUrl, httpMethod, requestDto, listener, errorListener, headerProvider);
        this.key = key;
        // The token is the sixth path segment: for /a/b/c/d/e/tok/f the segments are [a, b, c, d,
        // e, tok, f], so the token is tok. With fewer than six segments the token is empty.
        List<String> parms = Uri.parse(baseUrl).getPathSegments();
        if (parms.size() > 5) {
            token = parms.get(5);
        } else {
            token = "";
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // validate response signature
        String signatureHeader = response.headers.get("X-CC-Signature");
        if (signatureHeader != null) {
            // Joined with no separator, so key k1 and token tok give k1tok.
            String respKey = this.key + this.token;
            try {
                // The body is decoded with the platform default charset before hashing, and the
                // comparison is exact, so the header must match Crypto.hmacSha1's output character
                // for character.
                String recalcSignature = Crypto.hmacSha1(new String(response.data), respKey);
                if (!signatureHeader.equals(recalcSignature)) {
                    return Response.error(new BadServerSignature());
                }
            } catch (Exception e) {
                return Response.error(new BadServerSignature());
            }
        } else {
            // A missing header is rejected as well, so every reply, including a 204, must carry a
            // signature.
            return Response.error(new BadServerSignature());
        }

        // Only a verified reply reaches the base parser and its 204 and JSON handling.
        return super.parseNetworkResponse(response);
    }

}
