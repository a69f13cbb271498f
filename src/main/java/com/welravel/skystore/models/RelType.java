/*
 * Maps the rel names of hypermedia links to constants and back for Jackson. Writing uses toString,
 * which lowercases the constant's name. Reading matches the text against every name ignoring case,
 * so the lowercased form and the mixed-case names both resolve to the same constant, and text that
 * matches no name becomes Unknown.
 */
package com.welravel.skystore.models;

import com.welravel.skystore.support.arrow.collections.Iterables;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum RelType
{
  Self,
  Next,
  Previous,
  Catalog,
  Category,
  Search,
  Asset,
  Entitlement,
  UserOptions,
  VideoOptions,
  PaymentOptions,
  Person,
  Genre,
  Trailer,
  Video,
  Image,
  BackgroundImage,
  Icon,
  Rating,
  Banners,
  Banner,
  Orders,
  GetHouseholdStbs,
  MyMovies,
  SearchAutoComplete,
  AdultPin,
  AdultPinCheck,
  AdultPinIgnore,
  AdultPinSet,
  SendToStb,
  SendToHouseholdStbs,
  External,
  SearchAddress,
  ValidateAddress,
  UserAddress,
  AddressList,
  Address,
  PaymentAccounts,
  TransactionPinCheck,
  PayWithAccount,

  /**
   * Fallback that fromString returns for text that passes isNotBlank but matches no constant name.
   */
  Unknown,

  updatePreferences,
  structuredContent,
  acceptTandC,
  RevocationPolicy,
  AcceptMarketingPermissions,
  contactUs,
  paymentOptionsWithPromocode,
  HtmlLabel,
  Navigation,
  actionignore,
  setupPaymentAccount,
  paymentAccountDetails,
  mppdetails,
  setupMppAccount,
  mppinformation,
  userPaymentAccounts,
  completePaymentAccountSetup,
  favorite;

  /**
   * Blank text gives null; other text goes through fromString, whose Unknown fallback means get()
   * always finds a value.
   */
  @JsonCreator
  public static RelType fromJsonValue(final String value) {
    return Strings.isBlank(value) ?
        null :
            fromString(value.toLowerCase()).get();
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
   * Trims the text, then returns the first constant in declaration order whose name equals it
   * ignoring case, e.g. " BackgroundImage " or "backgroundimage" gives BackgroundImage; blank text
   * gives absent.
   */
  public static Optional<RelType> fromString(final String value) {
    RelType result = null;

    if (Strings.isNotBlank(value)) {
      final String trimmedValue = value.trim();
      final Optional<RelType> relOpt =
          Iterables.tryFind(Arrays.asList(values()),
              candidate -> candidate.name().equalsIgnoreCase(trimmedValue));

      result = relOpt.isPresent() ?
          relOpt.get() :
              Unknown;
    }

    return Optional.fromNullable(result);
  }
}
