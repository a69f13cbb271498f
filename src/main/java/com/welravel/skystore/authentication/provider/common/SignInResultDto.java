/*
 * Holds the three token strings Jackson reads from a sign-in response body and gives each back
 * through SanitizationUtils.sanitizeString, so the raw value stays in the field and every getter
 * call runs the sanitizer again.
 */
package com.welravel.skystore.authentication.provider.common;

import com.welravel.skystore.models.SanitizationUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The tokens a sign-in answers with. Other response fields are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInResultDto {

  @JsonProperty("token_type")
  private String tokenType;

  @JsonProperty("access_token")
  private String accessToken;

  @JsonProperty("refresh_token")
  private String refreshToken;

  /**
   * Private, so only Jackson builds instances, filling the fields by the JSON names on their
   * annotations.
   */
  private SignInResultDto() {
    // jackson
  }

  public String getTokenType() {
    return SanitizationUtils.sanitizeString(tokenType);
  }

  public String getAccessToken() {
    return SanitizationUtils.sanitizeString(accessToken);
  }

  public String getRefreshToken() {
    return SanitizationUtils.sanitizeString(refreshToken);
  }
}
