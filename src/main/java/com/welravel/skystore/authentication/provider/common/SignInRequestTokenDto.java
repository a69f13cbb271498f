/*
 * Immutable body for the authorization-code exchange, filled through its Builder and serialized by
 * Jackson. client_id, redirect_uri and grant_type take snake_case names from @JsonProperty, while
 * code keeps the name Jackson derives from getCode.
 */
package com.welravel.skystore.authentication.provider.common;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SignInRequestTokenDto {
    private final String code;
    @JsonProperty("client_id")
    private final String clientId;
    @JsonProperty("redirect_uri")
    private final String redirectUri;
    @JsonProperty("grant_type")
    private final String grantType;

    /**
     * Copies the builder's values, so later builder calls don't change this instance.
     */
    private SignInRequestTokenDto(Builder builder) {
        grantType = builder.grant_type;
        code = builder.code;
        redirectUri = builder.redirect_uri;
        clientId = builder.client_id;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getCode() {
        return code;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getClientId() {
        return clientId;
    }

    public static class Builder {
        private String grant_type;
        private String redirect_uri;
        private String code;
        private String client_id;

        public static Builder aSignInRequestTokenDto() {
            return new Builder();
        }

        public Builder grantType(String grant_type) {
            this.grant_type = grant_type;
            return this;
        }

        public Builder redirectUri(String redirect_uri) {
            this.redirect_uri = redirect_uri;
            return this;
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder clientId(String client_id) {
            this.client_id = client_id;
            return this;
        }

        /**
         * Unset values stay null and are carried over as they are; nothing is checked here, and
         * the builder can be reused for further instances.
         */
        public SignInRequestTokenDto build() {
            return new SignInRequestTokenDto(this);
        }
    }
}
