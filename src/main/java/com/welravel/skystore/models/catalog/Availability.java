package com.welravel.skystore.models.catalog;

import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum Availability {
  PreOrder,
  ComingSoon,
  Regular;

  /**
   * Never returns null: blank text or a name that matches no value gives Regular.
   */
  @JsonCreator
  public static Availability fromJsonValue(final String availability) {
    return fromString(availability);
  }

  @JsonValue
  public String toJsonValue() {
    return this.toString();
  }

  /**
   * JSON writes the lowercased name, e.g. "preorder".
   */
  @Override
  public String toString() {
    return super.toString().toLowerCase();
  }

  public static Availability fromString(final String availabilityString) {
    Availability availability = Regular;

    if (Strings.isNotBlank(availabilityString)) {
      // Matched in any casing, so the server's "ComingSoon" and the "comingsoon" that
      // toJsonValue writes both read back as ComingSoon.
      for (Availability value : values()) {
        if (value.name().equalsIgnoreCase(availabilityString)) {
          availability = value;
        }
      }
    }

    return availability;
  }
}
