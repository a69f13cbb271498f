/*
 * Asset kinds bound from JSON. Reading lowercases the text, capitalizes it with
 * StringUtils.capitalizeWord and looks up the constant by exact name, falling back to Unknown.
 * Writing uses the default toString, so the declared name, such as "Episode", is sent.
 */
package com.welravel.skystore.models.catalog;

import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum AssetType {
  Programme,
  Episode,
  Franchise,
  Season,
  Boxset,

  // Account for any potential changes on server-side.
  Unknown;

  @JsonCreator
  public static AssetType fromJsonValue(final String assetType) {
    return Strings.isBlank(assetType) ?
        null :
          fromString(assetType.toLowerCase()).get();
  }

  @JsonValue
  public String toJsonValue() {
    return this.toString();
  }

  /**
   * Blank text gives absent; any result of capitalizeWord that is not a constant's exact name is
   * caught and turned into Unknown.
   */
  public static Optional<AssetType> fromString(final String value) {
    AssetType assetType = null;

    if (Strings.isNotBlank(value)) {
      String capitalizedWord = StringUtils.capitalizeWord(value);

      try {
        assetType = valueOf(capitalizedWord);
      } catch (IllegalArgumentException e) {
        assetType = Unknown;
      }
    }

    return Optional.fromNullable(assetType);
  }
}
