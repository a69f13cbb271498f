/*
 * Immutable search suggestion of an id and its label, made only through Builder.
 */
package com.welravel.skystore.core.model.vo.client;
public class SearchSuggestionItemVO {
    private final String id;
    private final String label;

    private SearchSuggestionItemVO(final Builder builder) {
        id = builder.id;
        label = builder.label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * An unset id or label stays null in the built item; each build makes a new item from the
     * current values, leaving earlier ones unchanged.
     */
    public static final class Builder {
        private String id;
        private String label;

        private Builder() {
        }

        public static Builder aSearchSuggestionItemVO() {
            return new Builder();
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public SearchSuggestionItemVO build() {
            return new SearchSuggestionItemVO(this);
        }
    }
}
