package com.welravel.skystore.core.model.vo.server.signin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The sign-in answer: the access token on success; an error answer carries the token type only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerSignInResponse {

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("token_type")
    private String tokenType;

    private ServerSignInResponse() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }
}
