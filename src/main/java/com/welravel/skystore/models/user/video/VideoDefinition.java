/*
 * Lists the video definitions, with Unknown as the fallback for text that matches neither HD nor
 * SD, and maps them to and from JSON strings.
 */
package com.welravel.skystore.models.user.video;

import com.welravel.skystore.support.arrow.collections.Iterables;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum VideoDefinition {

    HD,
    SD,
    Unknown;

    @JsonCreator
    public static VideoDefinition fromJsonValue(String value) {
        // Blank JSON text gives null, not Unknown. Other text is upper-cased, then fromString
        // trims it and compares names ignoring case, so " hd " gives HD and "4K" gives Unknown.
        return Strings.isBlank(value) ? null : fromString(value.toUpperCase());
    }

    @JsonValue
    public String toJsonValue() {
        // toString is not overridden here, so this yields the constant name, for example "SD".
        return toString();
    }

    public static VideoDefinition fromString(String definition) {
        return Strings.isBlank(definition) ? VideoDefinition.Unknown : Iterables.tryFind(Arrays.asList(VideoDefinition.values()), current -> current.name().equalsIgnoreCase(definition.trim())).or(VideoDefinition.Unknown);
    }
}
