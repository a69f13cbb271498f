/*
 * Immutable set of three strings (amount, offer id and token) assembled through the nested
 * Builder. Any setter that is not called leaves its field null. Each build() copies the builder's
 * current values into a new payload, so later setter calls don't change payloads already built.
 */
package com.welravel.skystore.models.user.topup;

public class TopupActionPayload {

    private final String amount;

    private final String offerId;

    private final String token;

    private TopupActionPayload(final Builder builder) {
        amount = builder.amount;
        offerId = builder.offerId;
        token = builder.token;
    }

    public String getAmount() {
        return amount;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Each setter returns the same builder, so calls can be chained in any order.
     */
    public static class Builder {
        private String offerId;

        private String amount;

        private String token;

        public Builder offerId(final String offerId) {
            this.offerId = offerId;
            return this;
        }

        public Builder amount(final String amount) {
            this.amount = amount;
            return this;
        }

        public Builder token(final String token) {
            this.token = token;
            return this;
        }

        public TopupActionPayload build() {
            return new TopupActionPayload(this);
        }
    }
}
