/*
 * Adds the login-screen steps to the provider contract: login URL and headers, redirect
 * recognition and code extraction.
 */
package com.welravel.skystore.authentication.provider.common;

import com.welravel.skystore.authentication.provider.OAuthProvider;

import java.util.Map;

public interface OAuthProviderInternal extends OAuthProvider {

  String tryExtractAuthorizationCode(String loginRedirectResponseUrl);

  boolean shouldHandleRedirect(String url);

  String getLoginUrl();

  Map<String, String> getLoginRequestHeaders();

}
