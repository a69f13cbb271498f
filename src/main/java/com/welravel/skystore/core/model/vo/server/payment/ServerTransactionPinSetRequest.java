/*
 * Builds an immutable request to change the transaction PIN, holding the old PIN, the new PIN and
 * an enabled flag. These are set through Builder.aServerTransactionSetPinRequest() and the chained
 * setters, then copied into final fields by build().
 */
package com.welravel.skystore.core.model.vo.server.payment;

public class ServerTransactionPinSetRequest {
    private final String newpin;
    private final String oldpin;
    private final boolean enabled;

    public static class Builder {
        private String newpin;
        private String oldpin;
        private boolean enabled;


        public static Builder aServerTransactionSetPinRequest() {
            return new Builder();
        }

        public Builder oldPin(String oldpin) {
            this.oldpin = oldpin;
            return this;
        }

        public Builder newPin(String newpin) {
            this.newpin = newpin;
            return this;
        }

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ServerTransactionPinSetRequest build() {
            return new ServerTransactionPinSetRequest(this);
        }
    }

    /**
     * Unset PINs arrive as null and an unset enabled flag arrives as false, since the builder's
     * fields are copied here without checks.
     */
    private ServerTransactionPinSetRequest(Builder builder) {
        this.newpin = builder.newpin;
        this.oldpin = builder.oldpin;
        this.enabled = builder.enabled;
    }

    public String getNewPin() {
        return newpin;
    }

    public String getOldPin() {
        return oldpin;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
