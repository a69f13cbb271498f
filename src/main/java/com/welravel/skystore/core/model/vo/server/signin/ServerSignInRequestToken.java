/*
 * Holds the four values of a token exchange, grant type, redirect URI, code and client id, in
 * final fields filled once by the nested Builder. Jackson JsonProperty annotations give three of
 * them snake_case names when mapped to JSON.
 */
package com.welravel.skystore.core.model.vo.server.signin;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerSignInRequestToken {

    /**
     * Renames the property to grant_type; redirect_uri and client_id follow the same pattern,
     * while code has no annotation and keeps its own name.
     */
    @JsonProperty("grant_type")
    private final String grantType;
    @JsonProperty("redirect_uri")
    private final String redirectUri;
    private final String code;
    @JsonProperty("client_id")
    private final String clientId;

    /**
     * Builder fields use snake_case names while these fields use camelCase; each is copied across
     * by hand, so a new field must be wired on both sides here.
     */
    private ServerSignInRequestToken(Builder builder) {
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

        public static ServerSignInRequestToken.Builder aServerSignInRequestToken() {
            return new ServerSignInRequestToken.Builder();
        }

        public ServerSignInRequestToken.Builder grantType(String grant_type) {
            this.grant_type = grant_type;
            return this;
        }

        public ServerSignInRequestToken.Builder redirectUri(String redirect_uri) {
            this.redirect_uri = redirect_uri;
            return this;
        }

        public ServerSignInRequestToken.Builder code(String code) {
            this.code = code;
            return this;
        }

        public ServerSignInRequestToken.Builder clientId(String client_id) {
            this.client_id = client_id;
            return this;
        }

        public ServerSignInRequestToken build() {
            return new ServerSignInRequestToken(this);
        }
    }
}
