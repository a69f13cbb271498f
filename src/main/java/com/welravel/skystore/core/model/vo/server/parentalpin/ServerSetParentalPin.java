/*
 * Builds an immutable request to set the parental PIN. The Builder's constructor is private, so
 * callers outside this class get one only from the static aServerSetParentalPinRequest(). They
 * chain setters for the enable flag, the new and previous PIN and the rate-limit string, then call
 * build(), which copies each value into a final field.
 */
package com.welravel.skystore.core.model.vo.server.parentalpin;

public class ServerSetParentalPin {

    private final boolean enablePin;
    private final String newPin;
    private final String verificationRateLimit;
    private final String previousPin;

    public boolean isEnablePin() {
        return enablePin;
    }

    public String getNewPin() {
        return newPin;
    }

    public String getVerificationRateLimit() {
        return verificationRateLimit;
    }

    public String getPreviousPin() {
        return previousPin;
    }

    /**
     * Each builder value is copied once; an enablePin that was never set arrives as false, and any
     * unset string arrives as null.
     */
    private ServerSetParentalPin(Builder builder) {
        this.enablePin = builder.enablePin;
        this.newPin = builder.newPin;
        this.verificationRateLimit = builder.verificationRateLimit;
        this.previousPin = builder.previousPin;
    }

    public static Builder aServerSetParentalPinRequest() {
        return new Builder();
    }

    public static final class Builder {
        private boolean enablePin;
        private String newPin;
        private String verificationRateLimit;
        private String previousPin;

        /**
         * Being private, this constructor forces code outside this class to go through
         * aServerSetParentalPinRequest().
         */
        private Builder() {
        }

        public Builder enablePin(boolean enablePin) {
            this.enablePin = enablePin;
            return this;
        }

        public Builder newPin(String newPin) {
            this.newPin = newPin;
            return this;
        }

        public Builder verificationRateLimit(String verificationRateLimit) {
            this.verificationRateLimit = verificationRateLimit;
            return this;
        }

        public Builder previousPin(String previousPin) {
            this.previousPin = previousPin;
            return this;
        }

        public ServerSetParentalPin build() {
            return new ServerSetParentalPin(this);
        }
    }
}
