/*
 * An immutable description of a security transaction protocol: a name, a version and a nested
 * SecurityTransactionProtocolParametersVO. Both classes use the same builder pattern, so the
 * parameters object must be built first and then passed to this builder's
 * securityTransactionProtocolParameters method before build is called. All three fields are final
 * and annotated for Jackson.
 */
package com.welravel.skystore.models.user.payment;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SecurityTransactionProtocolVO {
    @JsonProperty
    private final String name;

    @JsonProperty
    private final String version;

    @JsonProperty
    private final SecurityTransactionProtocolParametersVO securityTransactionProtocolParameters;

    /**
     * Reads the builder's fields as they stand at this moment, and any field never set is null in
     * the result.
     */
    private SecurityTransactionProtocolVO(Builder b) {
        this.name = b.name;
        this.version = b.version;
        this.securityTransactionProtocolParameters = b.securityTransactionProtocolParameters;
    }

    @JsonGetter
    public String getName() {
        return name;
    }

    @JsonGetter
    public String getVersion() {
        return version;
    }

    @JsonGetter
    public SecurityTransactionProtocolParametersVO getSecurityTransactionProtocolParameters() {
        return securityTransactionProtocolParameters;
    }

    public static class Builder {
        private String name;
        private String version;
        private SecurityTransactionProtocolParametersVO securityTransactionProtocolParameters;

        public static Builder aSecurityTransactionParametersVO() {
            return new Builder();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        /**
         * Stores the reference as given, so the parameters object is shared with the caller rather
         * than copied.
         */
        public Builder securityTransactionProtocolParameters(SecurityTransactionProtocolParametersVO securityTransactionProtocolParameters) {
            this.securityTransactionProtocolParameters = securityTransactionProtocolParameters;
            return this;
        }

        public SecurityTransactionProtocolVO build() {
            return new SecurityTransactionProtocolVO(this);
        }
    }
}
