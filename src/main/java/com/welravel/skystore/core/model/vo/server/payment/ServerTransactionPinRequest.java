/*
 * Carries a single PIN string as an immutable request, created through
 * Builder.aServerTransactionPinRequest(), pin() and build().
 */
package com.welravel.skystore.core.model.vo.server.payment;

public class ServerTransactionPinRequest {
    private final String pin;

    public static class Builder {
        private String pin;

        public static Builder aServerTransactionPinRequest() {
            return new Builder();
        }

        public Builder pin(String pin) {
            this.pin = pin;
            return this;
        }

        public ServerTransactionPinRequest build() {
            return new ServerTransactionPinRequest(this);
        }
    }

    /**
     * If pin() was never called on the builder, the request holds a null PIN, because build() does
     * not check it.
     */
    private ServerTransactionPinRequest(Builder builder) {
        this.pin = builder.pin;
    }

    public String getPin() {
        return pin;
    }
}
