/*
 * Provider that posts the authorization code, client id, grant type and redirect URI to the token
 * URL. On success it stores the returned refresh token in SharedPreferences and reports the access
 * token. refreshToken posts the stored refresh token to the same URL and reports the new access
 * token. A failure in either flow clears the stored refresh token through signOut before the error
 * callback runs, so a refresh token is stored only after a successful signIn.
 */
package com.welravel.skystore.authentication.provider.de;

import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welravel.skystore.authentication.provider.common.BaseOAuthProvider;
import com.welravel.skystore.authentication.provider.common.SignInRequest;
import com.welravel.skystore.authentication.provider.common.SignInRequestTokenDto;
import com.welravel.skystore.authentication.provider.common.SignInResultDto;

public class SkyIdOAuthProviderDE extends BaseOAuthProvider {

  private static final String REFRESH_TOKEN_PREFS_KEY = "SkyIdDE.RefreshToken.Preference";
  private static final String CLIENT_ID = "skystore_android";

  public SkyIdOAuthProviderDE(RequestQueue requestQueue, RequestParams loginParams,
          RequestParams tokenExchangeParams, SharedPreferences preferences) {
    super(requestQueue, loginParams, tokenExchangeParams, preferences);
  }

  private void handleSuccess(SignInResultDto signInResult, SuccessCallback successCallback) {
    // apply writes to disk asynchronously, but the in-memory preferences change at once, so an
    // immediate refreshToken reads the new value.
    preferences.edit().putString(REFRESH_TOKEN_PREFS_KEY, signInResult.getRefreshToken()).apply();
    successCallback.onSuccess(signInResult.getAccessToken());
  }

  private void handleError(ErrorCallback cb, VolleyError error) {
    // Clearing first means a rejected code or refresh token isn't sent again on the next refresh.
    signOut();
    cb.onError(error);
  }

  @Override
  protected SignInRequest<SignInRequestTokenDto> getSignInRequest(String authorizationCode, SuccessCallback successCallback, ErrorCallback errorCallback) {
    return new SignInRequest<>(codeToTokenParams.url,
            SignInRequestTokenDto.Builder.aSignInRequestTokenDto()
                    .clientId(CLIENT_ID)
                    .code(authorizationCode)
                    .grantType(getGrantType())
                    .redirectUri(getRedirectUri())
                    .build(),
            codeToTokenParams.requestHeaders,
            result -> handleSuccess(result, successCallback),
            error -> handleError(errorCallback, error)
    );
  }

  @Override
  public void refreshToken(SuccessCallback successCallback, ErrorCallback errorCallback) {
    final RefreshTokenRequest request = new RefreshTokenRequest(
            codeToTokenParams.url,
            SignInRefreshTokenRequestDto.Builder.aSignInRefreshTokenDto()
                    .clientId(CLIENT_ID)
                    .grantType("refresh_token")
                    .refreshToken(preferences.getString(REFRESH_TOKEN_PREFS_KEY, ""))
                    .build(),
            codeToTokenParams.requestHeaders,
            result -> successCallback.onSuccess(result.getAccessToken()),
            error -> handleError(errorCallback, error)
    );
    requestQueue.add(request);
  }

  @Override
  public void signOut() {
    // Removes only the stored refresh token; access tokens already handed out are not tracked
    // here.
    preferences.edit().remove(REFRESH_TOKEN_PREFS_KEY).apply();
  }
}
