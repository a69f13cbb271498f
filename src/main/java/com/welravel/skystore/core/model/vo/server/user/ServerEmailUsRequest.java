/*
 * Carries a message from the email-us page to the server. A Builder collects the email, subject
 * and message through chained setters, and build() copies them into a request whose fields are
 * final and can only be read.
 */
package com.welravel.skystore.core.model.vo.server.user;

/**
 * The message the user sends to the store from the email-us page.
 */
public class ServerEmailUsRequest {
    private final String email;
    private final String subject;
    private final String message;

    /**
     * Reads each builder field once, so changing the builder later leaves a request already built
     * as it was.
     */
    private ServerEmailUsRequest(final Builder builder) {
        email = builder.email;
        subject = builder.subject;
        message = builder.message;
    }

    public String getEmail() {
        return email;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public static final class Builder {
        private String email;
        private String subject;
        private String message;

        public Builder() {
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Each call returns a separate request with the builder's current values; any part never
         * set stays null.
         */
        public ServerEmailUsRequest build() {
            return new ServerEmailUsRequest(this);
        }
    }
}
