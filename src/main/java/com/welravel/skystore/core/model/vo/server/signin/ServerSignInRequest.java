/*
 * Wraps one ServerSignInRequestToken in a request whose token cannot change, assembled through the
 * nested Builder.
 */
package com.welravel.skystore.core.model.vo.server.signin;

public class ServerSignInRequest {
    private final ServerSignInRequestToken token;

    private ServerSignInRequest(Builder builder) {
        token = builder.token;
    }

    public ServerSignInRequestToken getToken() {
        return token;
    }

    public static class Builder {
        private ServerSignInRequestToken token;

        public static ServerSignInRequest.Builder aServerSignInRequest() {
            return new ServerSignInRequest.Builder();
        }

        public Builder token(ServerSignInRequestToken token) {
            this.token = token;
            return this;
        }

        /**
         * Stores the builder's current token reference, null if token() was not called; the token
         * object itself is shared, not copied.
         */
        public ServerSignInRequest build() {
            return new ServerSignInRequest(this);
        }
    }
}
