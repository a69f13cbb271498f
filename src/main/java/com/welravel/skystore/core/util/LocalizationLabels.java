package com.welravel.skystore.core.util;

import android.text.SpannableString;

import com.welravel.skystore.support.arrow.functions.Operation;

/**
 * Texts of the app by key, from the server's labels or the app's resources, with {{key}}
 * placeholders filled from arguments.
 */
public interface LocalizationLabels {

    /** The count of a plural argument that has no count of its own: only the key_n form applies. */
    int N_INTEGER = Integer.MIN_VALUE;

    String getLocalizedString(Integer textResId, String key, PluralArgument pluralArgument, Argument... args);

    SpannableString getLocalizedSpannableString(Integer textResId, String key, PluralArgument pluralArgument, SpanArgument... args);

    String applyArguments(String originalString, Argument... args);

    SpannableString applySpanArguments(String originalString, SpanArgument... args);

    /** A value for the {{key}} placeholder. */
    class Argument {
        private final String key;
        private final String value;

        public Argument(String key, Object value) {
            this.key = key;
            this.value = String.valueOf(value);
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /** A placeholder value that runs an operation when tapped. */
    class SpanArgument extends Argument {
        private final Operation operation;

        public SpanArgument(String key, Object value, Operation operation) {
            super(key, value);
            this.operation = operation;
        }

        public Operation getOperation() {
            return operation;
        }
    }

    /** A count that picks the plural form of the {{key}} text. */
    class PluralArgument {
        private final String key;
        private final int value;

        public PluralArgument(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public int getValue() {
            return value;
        }
    }
}
