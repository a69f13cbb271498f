/*
 * Defines the contract for an OAuth sign-in provider. signIn trades an authorization code for an
 * access token, refreshToken obtains a new one, and signOut discards stored credentials. Results
 * arrive asynchronously through the two callbacks, and failures arrive as Volley errors.
 */
package com.welravel.skystore.authentication.provider;

import com.android.volley.VolleyError;
import com.welravel.skystore.support.arrow.checks.Preconditions;

import java.util.Map;

public interface OAuthProvider {

  public interface ErrorCallback {
    void onError(VolleyError error);
  }

  public interface SuccessCallback {
    void onSuccess(String accessToken);
  }

  /**
   * Pairs an endpoint URL with the headers sent to it; neither may be null.
   */
  public static class RequestParams {

    public final String url;
    public final Map<String, String> requestHeaders;

    public RequestParams(String url, Map<String, String> requestHeaders) {
      Preconditions.checkNotNull(url);
      Preconditions.checkNotNull(requestHeaders);
      this.url = url;
      this.requestHeaders = requestHeaders;
    }
  }

  void signIn(String authorizationCode, SuccessCallback successCallback, ErrorCallback errorCallback);

  void refreshToken(SuccessCallback successCallback, ErrorCallback errorCallback);

  void signOut();
}
