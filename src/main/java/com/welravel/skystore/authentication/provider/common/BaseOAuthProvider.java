/*
 * Shared base that holds the Volley queue, the login and code-to-token endpoints and the
 * preferences store, and handles the login redirect. A caller opens getLoginUrl with
 * getLoginRequestHeaders and tests each redirect with shouldHandleRedirect. It then pulls the code
 * out with tryExtractAuthorizationCode and passes it to signIn, which asks the subclass for a
 * SignInRequest and queues it. The request's listeners deliver the outcome. Subclasses supply
 * getSignInRequest, refreshToken and signOut.
 */
package com.welravel.skystore.authentication.provider.common;

import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.welravel.skystore.support.arrow.checks.Preconditions;

import java.util.Map;

public abstract class BaseOAuthProvider implements OAuthProviderInternal {

  private static final String REDIRECT_PATTERN = "skystore://auth";
  private static final String REDIRECT_CODE_PARAM = "code";
  private static final String AC_GRANT_TYPE = "authorization_code";

  protected final RequestQueue requestQueue;
  protected final RequestParams codeToTokenParams;
  protected final SharedPreferences preferences;

  protected final RequestParams loginParams;

  public BaseOAuthProvider(RequestQueue requestQueue, RequestParams loginParams, RequestParams tokenExchangeParams,
          SharedPreferences preferences) {

    Preconditions.checkNotNull(requestQueue);
    Preconditions.checkNotNull(loginParams);
    Preconditions.checkNotNull(tokenExchangeParams);
    Preconditions.checkNotNull(preferences);
    this.requestQueue = requestQueue;
    this.loginParams = loginParams;
    this.codeToTokenParams = tokenExchangeParams;
    this.preferences = preferences;
  }

  @Override
  public String getLoginUrl() {
    return loginParams.url;
  }

  @Override
  public Map<String, String> getLoginRequestHeaders() {
    return loginParams.requestHeaders;
  }

  @Override
  public String tryExtractAuthorizationCode(String loginRedirectResponseUrl) {
    String code;
    try {
      Uri uri = Uri.parse(loginRedirectResponseUrl);
      code = uri.getQueryParameter(REDIRECT_CODE_PARAM);
    } catch (UnsupportedOperationException e) {
      e.printStackTrace();
      code = null;
    }
    return code;
  }

  @Override
  public boolean shouldHandleRedirect(String url) {
    return url.startsWith(REDIRECT_PATTERN);
  }

  @Override
  public void signIn(String authorizationCode, SuccessCallback successCallback, ErrorCallback errorCallback) {
    Preconditions.checkNotNull(authorizationCode);
    Preconditions.checkNotNull(successCallback);
    Preconditions.checkNotNull(errorCallback);
    // Only the subclass knows the body format, so it builds the request; adding it to the queue
    // sends it asynchronously.
    final SignInRequest<?> request = getSignInRequest(authorizationCode, successCallback, errorCallback);
    requestQueue.add(request);
  }

  protected String getGrantType() {
    return AC_GRANT_TYPE;
  }

  protected String getRedirectUri() {
    return REDIRECT_PATTERN;
  }

  protected abstract <T> SignInRequest<T> getSignInRequest(String authorizationCode, SuccessCallback successCallback,
          ErrorCallback errorCallback);

}
