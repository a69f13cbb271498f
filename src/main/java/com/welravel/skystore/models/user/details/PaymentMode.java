/*
 * Lists the payment modes and converts them to and from JSON strings. Input is matched against
 * constant names ignoring case but without trimming. A non-blank string that matches no constant
 * becomes Unknown, while a blank one becomes null. Output is the constant name exactly as
 * declared.
 */
package com.welravel.skystore.models.user.details;

import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PaymentMode {
    DigitalWallet,
    MPP,
    CreditCard,
    Fake,
    MPPDigitalWallet,
    VoucherContent,
    SkyDEPayment,
    Free,
    Unknown;

    /**
     * Returns absent only for null or blank input; any other string yields a present mode, Unknown
     * when nothing matches.
     */
    private static Optional<PaymentMode> tolerantValueOf(String str) {
        PaymentMode paymentMode = null;
        if (Strings.isNotBlank(str)) {
            paymentMode = PaymentMode.Unknown;
            for (PaymentMode mode : PaymentMode.values()) {
                // toString is not overridden, so this compares against name(); "mpp" gives MPP,
                // but " MPP" with a leading space gives Unknown because the input is not trimmed.
                if (mode.toString().equalsIgnoreCase(str)) {
                    paymentMode = mode;
                    break;
                }
            }
        }
        return Optional.fromNullable(paymentMode);
    }

    @SuppressWarnings("UnusedDeclaration")
    @JsonCreator
    public static PaymentMode fromJsonValue(String value) {
        // The get() cannot fail, because blank input is handled before tolerantValueOf runs and
        // every non-blank string yields a present value.
        return Strings.isBlank(value) ? null : tolerantValueOf(value).get();
    }

    @SuppressWarnings("UnusedDeclaration")
    @JsonValue
    public String toJsonValue() {
        // Writes the declared mixed-case name, such as "CreditCard", unlike AccountStatus, which
        // writes lower case.
        return this.toString();
    }
}
