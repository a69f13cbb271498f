/*
 * Immutable request body holding a purchase address, built only through its Builder because the
 * constructor is private. Each field's JsonProperty fixes its lower-case JSON key, so postalCode
 * is sent as postalcode and houseName as housename.
 */
package com.welravel.skystore.core.model.vo.client;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerPurchaseAddressRequest {

    @JsonProperty(value ="housename")
    private final String houseName;
    @JsonProperty(value ="street")
    private final String street;
    @JsonProperty(value ="town")
    private final String town;
    @JsonProperty(value ="locality")
    private final String locality;
    @JsonProperty(value ="county")
    private final String county;
    @JsonProperty(value ="postalcode")
    private final String postalCode;
    @JsonProperty(value ="country")
    private final String country;

    private ServerPurchaseAddressRequest(Builder builder) {
        houseName = builder.houseName;
        street = builder.street;
        town = builder.town;
        locality = builder.locality;
        county = builder.county;
        postalCode = builder.postalCode;
        country = builder.country;
    }

    /**
     * Mutable collector of address parts; any part not set reaches build as null, and build can be
     * called repeatedly to make separate requests.
     */
    public static class Builder {
        private String houseName;
        private String street;
        private String town;
        private String locality;
        private String county;
        private String postalCode;
        private String country;

        public static Builder aPurchaseAddressVO() {
            return new Builder();
        }

        public ServerPurchaseAddressRequest build() {
            return new ServerPurchaseAddressRequest(this);
        }

        public Builder houseName(String houseName) {
            this.houseName = houseName;
            return this;
        }

        public Builder street(String street) {
            this.street = street;
            return this;
        }

        public Builder town(String town) {
            this.town = town;
            return this;
        }

        public Builder locality(String locality) {
            this.locality = locality;
            return this;
        }

        public Builder county(String county) {
            this.county = county;
            return this;
        }

        /**
         * Removes every whitespace character before storing, so AB1 2CD becomes AB12CD; the
         * argument must not be null, because replaceAll is called on it directly.
         */
        public Builder postalCode(String postalCode) {
            this.postalCode = postalCode.replaceAll("\\s", "");
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }
    }
}
