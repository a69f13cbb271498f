/*
 * Holds the seven address parts sent for validation or storage. A Builder gathers the parts
 * through chained setters, starting from either its constructor or its static factory method.
 * build() copies them into a request whose fields are final and can only be read through getters.
 */
package com.welravel.skystore.core.model.vo.server.user.address;

/**
 * The address the app sends to be validated or stored; each part as the user entered it.
 */
public class ServerAddressRequest {
    private final String houseName;
    private final String street;
    private final String locality;
    private final String town;
    private final String county;
    private final String country;
    private final String postalCode;

    /**
     * Copies each builder field once, so changing the builder afterwards leaves a request already
     * built as it was.
     */
    private ServerAddressRequest(final Builder builder) {
        houseName = builder.houseName;
        street = builder.street;
        locality = builder.locality;
        town = builder.town;
        county = builder.county;
        country = builder.country;
        postalCode = builder.postalCode;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getStreet() {
        return street;
    }

    public String getLocality() {
        return locality;
    }

    public String getTown() {
        return town;
    }

    public String getCounty() {
        return county;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Setters may be called in any order and more than once, and the last value given wins. A part
     * never set reaches the request as null.
     */
    public static final class Builder {
        private String houseName;
        private String street;
        private String locality;
        private String town;
        private String county;
        private String country;
        private String postalCode;

        public Builder() {
        }

        /**
         * Same as new Builder(): a fresh builder with every part unset.
         */
        public static Builder aServerDeliveryAddressRequest() {
            return new Builder();
        }

        public Builder houseName(String houseName) {
            this.houseName = houseName;
            return this;
        }

        public Builder street(String street) {
            this.street = street;
            return this;
        }

        public Builder locality(String locality) {
            this.locality = locality;
            return this;
        }

        public Builder town(String town) {
            this.town = town;
            return this;
        }

        public Builder county(String county) {
            this.county = county;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder postalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        /**
         * May be called more than once; each call returns a separate request holding the builder's
         * values at that moment.
         */
        public ServerAddressRequest build() {
            return new ServerAddressRequest(this);
        }
    }
}
