/*
 * Holds a setup request's mode plus the URLs to use on success and on cancel. It is built through
 * Builder.aServerMppSetupRequest(), the chained setters and build(), which copies the three values
 * into final fields.
 */
package com.welravel.skystore.core.model.vo.server.payment;

public class ServerMppSetupRequest {
    private final String mode;
    private final String successUrl;
    private final String cancelUrl;

    public static class Builder {
        private String mode;
        private String successUrl;
        private String cancelUrl;

        public static Builder aServerMppSetupRequest() {
            return new Builder();
        }

        public Builder mode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder successUrl(String successUrl) {
            this.successUrl = successUrl;
            return this;
        }

        public Builder cancelUrl(String cancelUrl) {
            this.cancelUrl = cancelUrl;
            return this;
        }

        public ServerMppSetupRequest build() {
            return new ServerMppSetupRequest(this);
        }

    }

    /**
     * The strings are stored as given with no URL checks, so an unset or malformed URL reaches the
     * getters unchanged.
     */
    private ServerMppSetupRequest(Builder builder) {
        this.mode = builder.mode;
        this.successUrl = builder.successUrl;
        this.cancelUrl = builder.cancelUrl;
    }

    public String getMode() {
        return mode;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }
}
