/*
 * Holds parental PIN state as plain values: an enabled flag, a rate-limit string, a hash and two
 * attempt counters. The public constructor sets all five at once, while the private no-argument
 * one leaves them at their defaults.
 */
package com.welravel.skystore.core.model.vo.server.parentalpin;

public class ServerParentalPin {

    /**
     * The fields are package-private and not final, so code in the same package can change them
     * after construction.
     */
    boolean enabled;
    String verificationRateLimit;
    String hash;
    /**
     * Both counters are boxed, so null means the count was never set, which is not the same as
     * zero.
     */
    Integer availableAttempts;
    Integer totalAttempts;

    public boolean isEnabled() {
        return enabled;
    }

    public String getVerificationRateLimit() {
        return verificationRateLimit;
    }

    public String getHash() {
        return hash;
    }

    public Integer getAvailableAttempts() {
        return availableAttempts;
    }

    public Integer getTotalAttempts() {
        return totalAttempts;
    }

    @SuppressWarnings("unused")
    private ServerParentalPin(){}

    @SuppressWarnings("unused")
    public ServerParentalPin(boolean enabled, String verificationRateLimit, String hash, Integer availableAttempts, Integer totalAttempts) {
        this.enabled = enabled;
        this.verificationRateLimit = verificationRateLimit;
        this.hash = hash;
        this.availableAttempts = availableAttempts;
        this.totalAttempts = totalAttempts;
    }
}
