/*
 * Volley POST request for the refresh-token grant, mirroring SignInRequest but typed to
 * SignInRefreshTokenRequestDto and RefreshTokenResultDto. getBody serializes the body with
 * Jackson, and getHeaders returns the given map. parseNetworkResponse decides success by whether a
 * new access token came back, and the listener or error listener receives the outcome.
 */
package com.welravel.skystore.authentication.provider.de;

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

public class RefreshTokenRequest extends JsonRequest<RefreshTokenResultDto> {

  private static final String TAG = RefreshTokenRequest.class.getSimpleName();

  /**
   * Shared by every instance; unknown reply fields are ignored, so extra server fields don't fail
   * the parse.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  private final SignInRefreshTokenRequestDto bodyObject;
  private final Map<String, String> headers;

  public RefreshTokenRequest(String url, SignInRefreshTokenRequestDto bodyObject,
          Map<String, String> headers, Response.Listener<RefreshTokenResultDto> listener, Response.ErrorListener errorListener) {
    // Passes a null string body because getBody supplies the serialized bytes.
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
      // the body carries the refresh token, so only its size is logged
      Log.v(TAG, "getBody() " + bytes.length + " bytes");
      return bytes;
    } catch (JsonProcessingException e) {
      // A serialization failure is thrown unchecked rather than delivered to the error listener.
      throw new RuntimeException("The request body can't be converted to JSON");
    }
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Log.v(TAG, "getHeaders() Making sign in request for url: " + getUrl());
    // Logs header names only, leaving values out of the log.
    Log.v(TAG, "getHeaders() with headers: " + headers.keySet());
    return headers;
  }

  @Override
  protected Response<RefreshTokenResultDto> parseNetworkResponse(NetworkResponse response) {
    Log.v(TAG, "Response for url: " + getUrl());
    // the response carries the access token, so only its size is logged
    Log.v(TAG, "was: " + response.data.length + " bytes");
    Log.v(TAG, "headers were: " + response.headers);
    Response<RefreshTokenResultDto> result;
    try {
      final RefreshTokenResultDto dto = objectMapper.readValue(response.data, RefreshTokenResultDto.class);
      // The success test reads new_access_token, so a parsed reply without that field, such as
      // {"error":"invalid_grant"}, becomes a VolleyError carrying the raw text.
      if (dto.getAccessToken() != null) {
        result = Response.success(dto, HttpHeaderParser.parseCacheHeaders(response));
      } else {
        result = Response.error(new VolleyError(new String(response.data)));
      }
    } catch (Exception e) {
      // Malformed JSON or any other exception while parsing becomes a ParseError.
      result = Response.error(new ParseError(e));
    }
    return result;
  }
}
