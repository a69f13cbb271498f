/*
 * Carries a single token string, built through the nested Builder so the resulting object cannot
 * change.
 */
package com.welravel.skystore.core.model.vo.server.signin;

public class ServerAuthenticateRequest {

    private final String token;

    private ServerAuthenticateRequest(Builder builder) {
        token = builder.token;
    }

    public String getToken() {
        return token;
    }

    public static class Builder {
        private String token;

        public static Builder aServerAuthenticateRequest() {
            return new Builder();
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current token, which is null if token()
         * was never called; later builder changes don't alter requests already built.
         */
        public ServerAuthenticateRequest build() {
            return new ServerAuthenticateRequest(this);
        }
    }
}
