/*
 * Builds an immutable request that carries the current PIN and an entitlement id. Callers start
 * from Builder.aServerParentalPinRequest(), chain the two setters in any order, then call build(),
 * which copies the builder's values into final fields.
 */
package com.welravel.skystore.core.model.vo.server.parentalpin;

public class ServerParentalPinCheckRequest {

    private final String currentPin;
    private final String entitlementId;

    public static class Builder {
        private String currentPin;
        private String entitlementId;

        public static Builder aServerParentalPinRequest() {
            return new Builder();
        }

        public Builder currentPin(String currentPin) {
            this.currentPin = currentPin;
            return this;
        }

        public Builder entitlementId(String entitlementId) {
            this.entitlementId = entitlementId;
            return this;
        }

        public ServerParentalPinCheckRequest build() {
            return new ServerParentalPinCheckRequest(this);
        }
    }

    /**
     * A value the builder was never given stays null here, because build() does no checks and the
     * request can lack either field.
     */
    private ServerParentalPinCheckRequest(Builder builder) {
        this.currentPin = builder.currentPin;
        this.entitlementId = builder.entitlementId;
    }

    public String getCurrentPin() {
        return currentPin;
    }

    public String getEntitlementId() {
        return entitlementId;
    }
}
