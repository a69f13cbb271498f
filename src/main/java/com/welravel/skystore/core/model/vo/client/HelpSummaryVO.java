/*
 * Immutable holder for a single help summary string, created directly or through its fluent
 * Builder.
 */
package com.welravel.skystore.core.model.vo.client;

public class HelpSummaryVO {

    private final String value;

    public HelpSummaryVO(String summary) {
        this.value = summary;
    }

    public String getValue() {
        return value;
    }

    public static class Builder {
        private String value;


        /**
         * Private, so a Builder comes only from aHelpSummaryVO.
         */
        private Builder() {
        }

        public static Builder aHelpSummaryVO() {
            return new Builder();
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        /**
         * If value was never set, the summary holds null.
         */
        public HelpSummaryVO build() {
            return new HelpSummaryVO(value);
        }
    }
}
