/*
 * Carries one candidate address from a postcode lookup as eight plain strings, with country and
 * countryName kept as separate values.
 */
package com.welravel.skystore.core.model.vo.server.user.address;

public class ServerPostcodeLookupAddress {
    private String houseName;
    private String street;
    private String locality;
    private String town;
    private String county;
    private String country;
    private String postalCode;
    private String countryName;

    public ServerPostcodeLookupAddress() {
    }

    /**
     * Arguments are taken in the order houseName, street, locality, town, county, country,
     * postalCode, countryName. All eight are Strings, so a swapped pair still compiles and
     * silently stores values in the wrong fields. The empty constructor leaves every field null.
     */
    public ServerPostcodeLookupAddress(String houseName, String street, String locality, String town, String county, String country, String postalCode, String countryName) {
        this.houseName = houseName;
        this.street = street;
        this.locality = locality;
        this.town = town;
        this.county = county;
        this.country = country;
        this.postalCode = postalCode;
        this.countryName = countryName;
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

    public String getCountryName() {
        return countryName;
    }
}
