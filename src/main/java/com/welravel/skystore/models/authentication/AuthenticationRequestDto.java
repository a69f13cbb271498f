package com.welravel.skystore.models.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body that trades a sign-in token for the store's session cookie.
 */
public class AuthenticationRequestDto {

    @JsonProperty("token")
    private final String token;

    public AuthenticationRequestDto(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
