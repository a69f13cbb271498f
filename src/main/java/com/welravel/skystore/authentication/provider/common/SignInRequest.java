/*
 * Volley POST request that turns a body object into JSON with Jackson, sends the given headers and
 * parses the reply into a SignInResultDto. On dispatch, Volley calls getBody and getHeaders. It
 * then calls parseNetworkResponse, whose Response goes to the listener on success or to the error
 * listener on failure.
 */
package com.welravel.skystore.authentication.provider.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.util.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class SignInRequest<RequestT> extends JsonRequest<SignInResultDto> {

  private static final String TAG = SignInRequest.class.getSimpleName();
  /**
   * Shared by every instance, and set to ignore unknown reply fields so that extra server fields
   * don't fail the parse.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  private final RequestT bodyObject;
  private final Map<String, String> headers;

  public SignInRequest(String url, RequestT bodyObject, Map<String, String> headers, Response.Listener<SignInResultDto> listener, Response.ErrorListener errorListener) {
    // The string body passed up is null because getBody is overridden to build the bytes itself.
    super(Method.POST, url, null, listener, errorListener);

    Preconditions.checkNotNull(url);
    Preconditions.checkNotNull(bodyObject);
    Preconditions.checkNotNull(headers);
    Preconditions.checkNotNull(listener);
    Preconditions.checkNotNull(errorListener);

    this.bodyObject = bodyObject;
    this.headers = headers;
  }

  @Override
  public byte[] getBody() {
    try {
      final byte[] bytes = objectMapper.writeValueAsBytes(bodyObject);
      // the body carries the authorization code, so only its size is logged
      Log.v(TAG, "getBody() " + bytes.length + " bytes");
      return bytes;
    } catch (JsonProcessingException e) {
      // A body Jackson can't serialize is thrown unchecked instead of being turned into a
      // Response.error.
      throw new RuntimeException("The request body can't be converted to JSON");
    }
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Log.v(TAG, "getHeaders() Making sign in request for url: " + getUrl());
    // Only the header names are logged, not their values.
    Log.v(TAG, "getHeaders() with headers: " + headers.keySet());
    return headers;
  }

  @Override
  protected Response<SignInResultDto> parseNetworkResponse(NetworkResponse response) {
    Log.v(TAG, "Response for url: " + getUrl());
    // the response carries the tokens, so only its size is logged
    Log.v(TAG, "was: " + response.data.length + " bytes");
    Log.v(TAG, "headers were: " + response.headers);
    Response<SignInResultDto> result;
    try {
      final SignInResultDto dto = objectMapper.readValue(response.data, SignInResultDto.class);
      // A reply that parses but has no access token still counts as failure; for example, a 200
      // reply of {"error":"invalid_grant"} becomes a VolleyError whose message is that raw text.
      if (dto.getAccessToken() != null) {
        result = Response.success(dto, HttpHeaderParser.parseCacheHeaders(response));
      } else {
        result = Response.error(new VolleyError(new String(response.data)));
      }
    } catch (Exception e) {
      // Malformed JSON or any other exception during parsing is reported as a ParseError.
      result = Response.error(new ParseError(e));
    }
    return result;
  }
}
