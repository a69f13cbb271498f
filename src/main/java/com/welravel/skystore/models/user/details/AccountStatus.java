/*
 * Maps account status strings to the four enum constants in both directions for JSON. Output is
 * the lower-cased constant name, so NoSubscription is written as "nosubscription". Input is
 * trimmed and matched against the constant names ignoring case. A non-blank string that matches no
 * constant becomes Unknown, while a null or blank string yields null rather than Unknown.
 */
package com.welravel.skystore.models.user.details;

import com.welravel.skystore.support.arrow.collections.Iterables;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum AccountStatus {
    OK,
    NoSubscription,
    Debt,
    Unknown;

    @SuppressWarnings("UnusedDeclaration")
    @JsonCreator
    public static AccountStatus fromJsonValue(String value) {
        // Jackson routes every incoming status string through fromString, so blank JSON values
        // deserialize to a null field, not to Unknown.
        return fromString(value);
    }

    @SuppressWarnings("UnusedDeclaration")
    @JsonValue
    public String toJsonValue() {
        // Delegates to the lower-casing toString below, which keeps serialized output and
        // fromString consistent for round trips.
        return toString();
    }

    @Override
    public String toString() {
        // Applies to every use of toString, not just JSON; for example Debt prints as "debt".
        return super.toString().toLowerCase();
    }

    public static AccountStatus fromString(String str) {
        AccountStatus accountStatus = null;
        // Null, empty or whitespace-only input skips the lookup, so accountStatus stays null.
        if (Strings.isNotBlank(str)) {
            // Trimming lets " Debt " still match Debt, because the comparison below is against
            // name(), which has no padding.
            final String strValue = str.trim();
            Optional<AccountStatus> accountStatusOptional = Iterables.tryFind(Arrays.asList(AccountStatus.values()),
                    input -> input.name().equalsIgnoreCase(strValue));
            // For example "debt" gives Debt, while "frozen" finds no constant and falls back to
            // Unknown.
            accountStatus = accountStatusOptional.isPresent() ? accountStatusOptional.get() : Unknown;
        }
        return accountStatus;
    }
}
