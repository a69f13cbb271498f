/*
 * Hashing helpers: a SHA-1 digest of a string rendered as lowercase hex, and an HMAC-SHA1 of a
 * value under a key rendered as Base64. The hex digest is built by the private nibble encoder; the
 * HMAC string overload converts both strings to bytes and delegates to the byte overload.
 */
package com.welravel.skystore.support.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    public static String computeHash(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 maps each char to exactly one byte, so input.length() equals the encoded byte
        // count; the 20-byte digest becomes 40 hex characters.
        digest.update(input.getBytes("iso-8859-1"), 0, input.length());
        byte[] sha1hash = digest.digest();
        return convertToHex(sha1hash);
    }

    public static String hmacSha1(String value, String key)
            throws NoSuchAlgorithmException,
            InvalidKeyException {
        // Both strings are encoded with the platform default charset before the MAC is computed.
        return hmacSha1(value.getBytes(), key.getBytes());
    }

    public static String hmacSha1(byte[] value, byte[] key)
            throws NoSuchAlgorithmException,
            InvalidKeyException {

        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        // NO_WRAP keeps the output on one line, so the 20-byte MAC becomes 28 Base64 characters.
        return Base64.encodeToString(mac.doFinal(value), Base64.NO_WRAP);
    }


    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();

        for (byte aData : data) {
            // The byte is widened with sign extension, and the mask keeps only the high nibble;
            // 0xAF gives 0xA.
            int halfbyte = (aData >>> 4) & 0x0F;
            int half_count = 0;

            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;

            } while (half_count++ < 1);

        }
        return buf.toString();
    }

}
