/*
 * Exchanges an authorization code for an access token through the base provider's sign-in request,
 * then caches that token in shared preferences under one key. Sign-in first clears any cached
 * token, and the success path stores the new one before notifying the caller. refreshToken never
 * calls the network; it only reads the cache, so it fails until a sign-in has succeeded. signOut
 * removes the cached token.
 */
package com.welravel.skystore.authentication.provider.uk;

import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.welravel.skystore.authentication.provider.OAuthProvider;
import com.welravel.skystore.authentication.provider.common.BaseOAuthProvider;
import com.welravel.skystore.authentication.provider.common.SignInRequest;
import com.welravel.skystore.authentication.provider.common.SignInRequestDto;
import com.welravel.skystore.authentication.provider.common.SignInRequestTokenDto;
import com.welravel.skystore.authentication.provider.common.SignInResultDto;
import com.welravel.skystore.support.arrow.strings.Strings;

public class SkyIdOAuthProviderUK extends BaseOAuthProvider {

    private static final String ACCESS_TOKEN_PREFS_KEY = "SkyIdUK.AccessToken.Preference";
    private static final String CLIENT_ID = "skyid";

    public SkyIdOAuthProviderUK(RequestQueue requestQueue, OAuthProvider.RequestParams authorizationParams, OAuthProvider.RequestParams codeToTokenParams, SharedPreferences preferences) {
        super(requestQueue, authorizationParams, codeToTokenParams, preferences);
    }

    @Override
    protected SignInRequest<SignInRequestDto> getSignInRequest(String code, OAuthProvider.SuccessCallback callback, OAuthProvider.ErrorCallback errorCallback) {
        // Clearing the old token before the exchange means a failed exchange leaves no stale token
        // for refreshToken to hand back.
        signOut();
        return new SignInRequest<>(codeToTokenParams.url, new SignInRequestDto(SignInRequestTokenDto.Builder.aSignInRequestTokenDto().clientId(CLIENT_ID).code(code).grantType(getGrantType()).redirectUri(getRedirectUri()).build()),
                codeToTokenParams.requestHeaders, dto -> handleSuccess(dto, callback), errorCallback::onError);
    }

    @Override
    public void refreshToken(OAuthProvider.SuccessCallback callback, OAuthProvider.ErrorCallback errorCallback) {
        // With the empty default, a missing key and a blank stored token both take the error path,
        // which reports a null error.
        String token = preferences.getString(ACCESS_TOKEN_PREFS_KEY, "");
        if (Strings.isNotBlank(token)) {
            callback.onSuccess(token);
        } else {
            errorCallback.onError(null);
        }
    }

    @Override
    public void signOut() {
        preferences.edit().remove(ACCESS_TOKEN_PREFS_KEY).apply();
    }

    private void handleSuccess(SignInResultDto dto, OAuthProvider.SuccessCallback callback) {
        // The token is written before the callback runs, so code reacting to onSuccess can already
        // read it through refreshToken.
        preferences.edit().putString(ACCESS_TOKEN_PREFS_KEY, dto.getAccessToken()).apply();
        callback.onSuccess(dto.getAccessToken());
    }
}
