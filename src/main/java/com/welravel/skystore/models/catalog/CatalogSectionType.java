/*
 * Catalog sections bound from JSON. toString, and so toJsonValue, writes the constant name in
 * lower case, e.g. "movies". Reading lowercases the text, passes it through
 * StringUtils.capitalizeWord and looks up the exact constant name, with Unknown for anything
 * unmatched.
 */
package com.welravel.skystore.models.catalog;

import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CatalogSectionType {
  Entertainment,
  Movies,
  Sports,
  Na,

  // Account for any potential changes on server-side.
  Unknown;

  @JsonCreator
  public static CatalogSectionType fromJsonValue(final String catalogSectionType) {
    return Strings.isBlank(catalogSectionType) ?
        null :
          fromString(catalogSectionType.toLowerCase()).get();
  }

  @JsonValue
  public String toJsonValue() {
    return this.toString();
  }

  @Override
  public String toString() {
    return super.toString().toLowerCase();
  }

  /**
   * Blank text gives absent. Otherwise the capitalized word goes to valueOf, and an
   * IllegalArgumentException becomes Unknown, so non-blank text always yields a value.
   */
  public static Optional<CatalogSectionType> fromString(final String value) {
    CatalogSectionType catalogSectionType = null;

    if (Strings.isNotBlank(value)) {
      String capitalizedWord = StringUtils.capitalizeWord(value);

      try {
        catalogSectionType = valueOf(capitalizedWord);
      } catch (IllegalArgumentException e) {
        catalogSectionType = Unknown;
      }
    }

    return Optional.fromNullable(catalogSectionType);
  }
}
