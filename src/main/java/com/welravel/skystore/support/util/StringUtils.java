/*
 * String helpers: capitalizing a word, hex SHA-256 digests, joining items with separators, and
 * strikethrough spans for display.
 */
package com.welravel.skystore.support.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;

import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class StringUtils {

    public static String capitalizeWord(String word) {
        Preconditions.checkNotNull(word);
        // The word is trimmed first, and a word that trims to empty throws an index exception; "
        // hello " gives "Hello".
        final char firstCharacter = Character.toUpperCase(word.trim().toCharArray()[0]);
        final char[] asArray = word.trim().toCharArray();
        return firstCharacter + new String(asArray, 1, asArray.length - 1);
    }

    public static String digest(String input) {
        try {
            // If the algorithm or charset is unavailable, the error is printed and the input is
            // returned unchanged.
            MessageDigest md = MessageDigest.getInstance("SHA256");
            md.update(input.getBytes("UTF-8")); // Change this to "UTF-16" if needed
            byte[] digest = md.digest();
            return encodeHex(digest);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return input;
    }

    private static String encodeHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and dropping the first keeps a leading zero:
            // 0x0A becomes "10a" and then "0a".
            builder.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return builder.toString();
    }

    public static String injectSeparator(String separator, String... items) {
        return injectSeparator(separator, Optional.<String>absent(), items);
    }

    public static String injectSeparator(String separator, List<String> items) {
        return injectSeparator(separator, Optional.<String>absent(), items);
    }

    public static String injectSeparator(String separator, Optional<String> lastSeparator, List<String> items) {
        return injectSeparator(separator, lastSeparator, items.toArray(new String[items.size()]));
    }

    /**
     * All public overloads end here. The terminating separator, when present, replaces the primary
     * one only before the last item; with ", " and " and ", the items a, b and c join to "a, b and
     * c". One item is returned alone, and no items give "".
     */
    public static String injectSeparator(String primarySeparator, Optional<String> terminatingSeparator, String... items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            String str = items[i];
            if (i > 0) {
                if (terminatingSeparator.isPresent() && i >= items.length - 1) {
                    builder.append(terminatingSeparator.get());
                } else {
                    builder.append(primarySeparator);
                }
            }
            builder.append(str);
        }
        return builder.toString();
    }

    public static SpannableString strikethroughText(String termsLabel) {
        SpannableString spanableText = new SpannableString(termsLabel);
        // The span covers the whole text; INCLUSIVE_EXCLUSIVE extends it to text inserted at the
        // start but not at the end.
        spanableText.setSpan(new StrikethroughSpan(), 0, spanableText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanableText;
    }
}
