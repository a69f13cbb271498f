package com.welravel.skystore.models.catalog;

import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum Availability {
  PreOrder,
  ComingSoon,
  Regular;

  /**
   * Never returns null: blank text or a name valueOf rejects gives Regular.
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
      try {
        // valueOf needs the exact declared casing, e.g. "ComingSoon".
        availability = valueOf(availabilityString);
      } catch (IllegalArgumentException e) {
        availability = Regular;
      }
    }

    return availability;
  }
}
