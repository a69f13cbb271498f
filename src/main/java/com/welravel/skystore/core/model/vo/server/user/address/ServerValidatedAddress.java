/*
 * Describes an address checked field by field: each of its seven parts is a
 * ServerAddressValueObject, and one boolean gives the verdict for the whole address.
 */
package com.welravel.skystore.core.model.vo.server.user.address;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerValidatedAddress {
    private ServerAddressValueObject houseName;
    private ServerAddressValueObject street;
    private ServerAddressValueObject locality;
    private ServerAddressValueObject town;
    private ServerAddressValueObject county;
    private ServerAddressValueObject country;
    private ServerAddressValueObject postalCode;
    /**
     * Jackson would name the property behind an isValid() getter "valid". This annotation pins the
     * key to "isValid" so that a JSON "isValid" entry binds to this flag.
     */
    @JsonProperty("isValid") private boolean isValid;

    public ServerValidatedAddress() {
    }

    /**
     * Parts are taken in the order houseName, street, locality, town, county, country, postalCode,
     * followed by the overall flag. The flag is stored as given and is not derived from the parts'
     * own validity.
     */
    public ServerValidatedAddress(ServerAddressValueObject houseName, ServerAddressValueObject street, ServerAddressValueObject locality, ServerAddressValueObject town, ServerAddressValueObject county, ServerAddressValueObject country, ServerAddressValueObject postalCode, boolean isValid) {
        this.houseName = houseName;
        this.street = street;
        this.locality = locality;
        this.town = town;
        this.county = county;
        this.country = country;
        this.postalCode = postalCode;
        this.isValid = isValid;
    }

    public ServerAddressValueObject getHouseName() {
        return houseName;
    }

    public ServerAddressValueObject getStreet() {
        return street;
    }

    public ServerAddressValueObject getLocality() {
        return locality;
    }

    public ServerAddressValueObject getTown() {
        return town;
    }

    public ServerAddressValueObject getCounty() {
        return county;
    }

    public ServerAddressValueObject getCountry() {
        return country;
    }

    public ServerAddressValueObject getPostalCode() {
        return postalCode;
    }

    public boolean isValid() {
        return isValid;
    }
}
