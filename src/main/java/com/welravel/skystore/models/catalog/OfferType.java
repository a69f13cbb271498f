/*
 * Lists offer types and maps them to and from JSON as lowercase strings, so TVOD is written as
 * "tvod". Parsing upper-cases the input first, so "Tvod" and "TVOD" also match, and blank or
 * unrecognised values become Unknown instead of failing.
 */
package com.welravel.skystore.models.catalog;

import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum OfferType {
    EST,
    TVOD,
    SVOD,
    Unknown;

    @JsonCreator
    public static OfferType fromJsonValue(String value) {
        return OfferType.fromString(value);
    }

    @JsonValue
    public String toJsonValue() {
        return toString();
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

    public static OfferType fromString(String value) {
        OfferType result = OfferType.Unknown;
        if (Strings.isNotBlank(value)) {
            try {
                // Unknown is written as "unknown", which upper-cases to "UNKNOWN". No constant has
                // that name, so it reaches the catch branch and still comes back as Unknown.
                result = OfferType.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException e) {
                result = OfferType.Unknown;
            }
        }
        return result;
    }
}
