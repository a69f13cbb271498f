/*
 * Immutable JSON body for the refresh-token grant, built through its Builder. Each setter stores
 * one value and returns the builder for chaining, and build copies all three values into a new
 * instance. Jackson writes the fields under the snake_case names set by @JsonProperty.
 */
package com.welravel.skystore.authentication.provider.de;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SignInRefreshTokenRequestDto {
    @JsonProperty("grant_type")
    private final String grantType;
    @JsonProperty("refresh_token")
    private final String refreshToken;
    @JsonProperty("client_id")
    private final String clientId;

    private SignInRefreshTokenRequestDto(Builder builder) {
        grantType = builder.grant_type;
        refreshToken = builder.refresh_token;
        clientId = builder.client_id;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getClientId() {
        return clientId;
    }

    public static class Builder {
        private String grant_type;
        private String refresh_token;
        private String client_id;

        public static Builder aSignInRefreshTokenDto() {
            return new Builder();
        }

        public Builder grantType(String grant_type) {
            this.grant_type = grant_type;
            return this;
        }

        public Builder refreshToken(String refresh_token) {
            this.refresh_token = refresh_token;
            return this;
        }

        public Builder clientId(String client_id) {
            this.client_id = client_id;
            return this;
        }

        /**
         * Unset values stay null in the result; build does no checking, and the builder can be
         * reused.
         */
        public SignInRefreshTokenRequestDto build() {
            return new SignInRefreshTokenRequestDto(this);
        }
    }
}
