/*
 * Defines a request with no fields, so every instance that build() returns holds no data.
 */
package com.welravel.skystore.core.model.vo.server.parentalpin;

public class ServerPinRecoveryRequest {

    public static class Builder {

        public static Builder aServerParentalPinRequest() {
            return new Builder();
        }

        public ServerPinRecoveryRequest build() {
            return new ServerPinRecoveryRequest(this);
        }
    }

    /**
     * The constructor takes the builder only so that build() can reach it, and reads nothing from
     * it.
     */
    @SuppressWarnings("all")
    private ServerPinRecoveryRequest(Builder builder) {
        // Do nothing
    }
}
