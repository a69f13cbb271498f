/*
 * Holds the two values sent as a complete-payment JSON body: a result URL and a provider code.
 * Jackson writes both private fields through their @JsonProperty annotations, because the class
 * declares no getters of its own. A body can come from the nested Builder or straight from the
 * two-argument constructor, and its fields are final once set.
 */
package com.welravel.skystore.presentation.PendingActions.services;

import com.welravel.skystore.models.ResponseDtoBase;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CompletePaymentBody extends ResponseDtoBase {

    @JsonProperty
    private final String resultUrl;
    @JsonProperty
    private final String provider;

    /**
     * Mutable staging object: completePaymentSetup sets both values in one call and build copies
     * them into a new body, so a value never set stays null.
     */
    public static class Builder {

        String resultUrl;
        String provider;

        public static Builder aServerCompletePaymentSetup() {
            return new Builder();
        }

        public Builder completePaymentSetup(
            String resultUrl,
            String provider
        ) {
            this.resultUrl = resultUrl;
            this.provider = provider;

            return this;
        }

        public CompletePaymentBody build() {
            return new CompletePaymentBody(this);
        }
    }

    private CompletePaymentBody(Builder builder) {
        this.resultUrl = builder.resultUrl;
        this.provider = builder.provider;
    }

    public CompletePaymentBody(final String resultUrl, final String provider) {
        this.resultUrl = resultUrl;
        this.provider = provider;
    }
}
