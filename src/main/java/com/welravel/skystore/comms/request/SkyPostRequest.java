/*
 * Request, POST or another HTTP method, that takes a DTO, serializes it to JSON only when Volley
 * asks for the body, and deserializes the reply into responseClass. Headers come from a
 * HeaderProvider, a 204 reply succeeds with a null result, and failures are logged before the
 * error listener sees them. SkyAuthenticationRequest and SkySignedPostRequest extend it and
 * override parseNetworkResponse.
 */
package com.welravel.skystore.comms.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.support.util.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class SkyPostRequest<F, T> extends JsonRequest<T> {

    private final F bodyObject;
    protected final ObjectMapper objMapper;
    protected final Class<T> responseClass;
    private final HeaderProvider headerProvider;

    public SkyPostRequest(ObjectMapper objMapper,
                          Class<T> responseClass,
                          String baseUrl,
                          int httpMethod,
                          F requestDto,
                          Response.Listener<T> listener,
                          Response.ErrorListener errorListener,
                          HeaderProvider headerProvider) {
        // The string body passed here is null because getBody below replaces it with the
        // serialized bodyObject.
        super(httpMethod, baseUrl, null, listener, errorListener);
        this.headerProvider = headerProvider;
        this.responseClass = responseClass;
        this.bodyObject = requestDto;
        this.objMapper = objMapper;
        if(baseUrl != null) {
            baseUrl.isEmpty();
        }
        // Tagging with the listener lets callers cancel its pending requests through
        // RequestQueue.cancelAll(listener).
        setTag(listener);
        // A multiplier of 0 keeps each retry at the same timeout.
        setRetryPolicy(new DefaultRetryPolicy(TimeoutHelper.getDefaultHttpTimeout(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0.0F));

        Log.v("SKY-NET", String.format("New request for POST url: %s", getUrl()));
        // Headers and payload are logged only when both a provider and a DTO exist; a failing
        // provider is logged and does not stop construction.
        if (headerProvider!=null && requestDto != null) {
            try {
                Log.v("SKY-NET", String.format(" request headers were: %s", headerProvider.getHeaders(this).keySet()));
                Log.v("SKY-NET", String.format(" payload was: %s", requestDto.toString()));
            } catch (AuthFailureError e) {
                Log.i("SKY-NET", "Unexpected authentication error");
            }
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Log.v("SKY-NET", String.format("Parsing response for POST url: %s", getUrl()));
        try {
            // A 204 has no content, so it succeeds with a null result and a null cache entry
            // rather than handing empty bytes to Jackson. Any other status is parsed into
            // responseClass, with the cache entry read from the HTTP headers.
            Response<T> toReturn = response.statusCode == 204 ? Response.<T>success(null, null)
                    : Response.success(objMapper.readValue(response.data, responseClass), HttpHeaderParser.parseCacheHeaders(response));
            try {
                // The body is logged only after a successful parse, so a parse failure skips this
                // log.
                Log.v("SKY-NET", String.format("Parsing response for POST url2: %s", new String(response.data, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
            }

            return toReturn;
        } catch (Exception e) {
            // Parse failures here are not logged at this point; the ParseError goes on to
            // deliverError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public byte[] getBody() {
        try {
            // Volley calls this when sending; a Jackson failure becomes an unchecked exception on
            // the request's thread.
            return objMapper.writeValueAsBytes(bodyObject);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("The request body can't be converted to JSON");
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The header provider must be non-null by the time the request is sent, since this
        // dereferences it.
        return headerProvider.getHeaders(this);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Logs the error itself when it has a message, otherwise the URL and HTTP status, then
        // lets super pass it to the error listener.
        if(error.getMessage() != null) {
            Log.w("SKY-NET", "deliver error", error);
        }else if (error.networkResponse != null) {
            Log.w("SKY-NET", String.format("Error for POST url: %1$s\nServer returned: %2$d", getUrl(), error.networkResponse.statusCode));
        }

        super.deliverError(error);
    }
}
