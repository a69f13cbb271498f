/*
 * An immutable pair of md and paRes strings, built through the nested Builder and exposed to
 * Jackson by annotated fields and getters. Each field is final and is set once in the private
 * constructor from the builder's values.
 */
package com.welravel.skystore.models.user.payment;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SecurityTransactionProtocolParametersVO {
    @JsonProperty
    private final String md;

    @JsonProperty
    private final String paRes;

    private SecurityTransactionProtocolParametersVO(Builder b) {
        this.md = b.md;
        this.paRes = b.paRes;
    }

    @JsonGetter
    public String getMd() {
        return md;
    }

    @JsonGetter
    public String getPaRes() {
        return paRes;
    }

    public static class Builder {
        /**
         * Static entry point for a fresh builder, where any value left unset stays null when
         * build() runs.
         */
        public static SecurityTransactionProtocolParametersVO.Builder aSecurityTransactionProtocolParametersVO() {
            return new Builder();
        }

        private String md;
        private String paRes;

        public Builder md(String md) {
            this.md = md;
            return this;
        }

        public Builder paRes(String paRes) {
            this.paRes = paRes;
            return this;
        }

        /**
         * Copies the builder's state, so later setter calls on the same builder do not change an
         * object that was already built.
         */
        public SecurityTransactionProtocolParametersVO build() {
            return new SecurityTransactionProtocolParametersVO(this);
        }
    }
}
