/*
 * An immutable body holding a failed-attempt count, a last-attempt date string and an offline key,
 * extending the common response base. It can be created either through the fluent Builder or
 * through the public three-argument constructor. Both paths assign the same three final fields,
 * and neither one validates them.
 */
package com.welravel.skystore.models.user.pin;

import com.welravel.skystore.models.ResponseDtoBase;

public class AdultPinSyncBody extends ResponseDtoBase {
    private final int failedAttempts;
    private final String lastAttemptDate;
    private final String offlineKey;

    public static class Builder {

        /**
         * Starts a builder whose failedAttempts defaults to 0 and whose strings default to null
         * until they are set.
         */
        public static Builder aServerParentalPinRequest() {
            return new Builder();
        }

        private int failedAttempts;
        private String lastAttemptDate;
        private String offlineKey;

        public Builder failedAttempts(int failedAttempts) {
            this.failedAttempts = failedAttempts;
            return this;
        }

        public Builder lastAttemptDate(String lastAttemptDate) {
            this.lastAttemptDate = lastAttemptDate;
            return this;
        }

        public Builder offlineKey(String offlineKey) {
            this.offlineKey = offlineKey;
            return this;
        }

        public AdultPinSyncBody build() {
            return new AdultPinSyncBody(this);
        }
    }

    /**
     * Copies the builder's values once, so changing the builder afterwards leaves this object
     * unchanged.
     */
    private AdultPinSyncBody(Builder b) {
        this.failedAttempts = b.failedAttempts;
        this.lastAttemptDate = b.lastAttemptDate;
        this.offlineKey = b.offlineKey;
    }

    public AdultPinSyncBody(int failedAttempts, String lastAttemptDate, String offlineKey) {
        this.failedAttempts = failedAttempts;
        this.lastAttemptDate = lastAttemptDate;
        this.offlineKey = offlineKey;
    }

    public int getFailedAttempts() {
        return failedAttempts;
    }

    public String getLastAttemptDate() {
        return lastAttemptDate;
    }

    public String getOfflineKey() {
        return offlineKey;
    }
}
