/*
 * Jackson target for the refresh reply; it reads the token from new_access_token, and both getters
 * pass their value through SanitizationUtils.sanitizeString.
 */
package com.welravel.skystore.authentication.provider.de;

import com.welravel.skystore.models.SanitizationUtils;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RefreshTokenResultDto {

  @JsonProperty("token_type")
  private String tokenType;

  @JsonProperty("new_access_token")
  private String accessToken;

  private RefreshTokenResultDto() {
    // jackson
  }

  public String getTokenType() {
    return SanitizationUtils.sanitizeString(tokenType);
  }

  public String getAccessToken() {
    return SanitizationUtils.sanitizeString(accessToken);
  }
}
