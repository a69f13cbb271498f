/*
 * Carries a hook name and a map from string keys to integer values as one immutable request, made
 * through Builder.aServerConcurrencyRequest(), the two setters and build().
 */
package com.welravel.skystore.core.model.vo.server.payment;

import java.util.Map;

public class ServerConcurrencyRequest {
    private final String hookName;
    /**
     * The map reference is kept as given, so final prevents reassigning the field but not changes
     * to its entries.
     */
    private final Map<String, Integer> keyValues;

    public static class Builder {
        private String hookName;
        private Map<String, Integer> keyValues;


        public static Builder aServerConcurrencyRequest() {
            return new Builder();
        }

        public Builder hookName(String hookName) {
            this.hookName = hookName;
            return this;
        }

        public Builder keyValues(Map<String, Integer> keyValues) {
            this.keyValues = keyValues;
            return this;
        }

        public ServerConcurrencyRequest build() {
            return new ServerConcurrencyRequest(this);
        }

    }

    private ServerConcurrencyRequest(Builder builder) {
        this.hookName = builder.hookName;
        // A builder whose keyValues() was never called yields a null map rather than an empty one.
        this.keyValues = builder.keyValues;
    }

    public String getHookName() {
        return hookName;
    }

    public Map<String, Integer> getKeyValues() {
        return keyValues;
    }
}
