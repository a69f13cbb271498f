/*
 * Turns streams into bytes or text, and hex or dash-separated GUID text into bytes; fromGUID
 * builds on fromHex, which builds on toByte.
 */
package com.welravel.skystore.player.util;

import com.welravel.skystore.support.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FilesUtil {
    /**
     * Reads in 128-byte chunks until read returns zero or less; the stream is left open for the
     * caller.
     */
    public static byte[] fromInputStream(InputStream in) throws IOException {
        byte[] buffer = new byte[128];
        int read = 0;
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        do {
            read = in.read(buffer);
            if (read > 0) {
                cache.write(buffer, 0, read);
            }
        } while (read > 0);
        cache.close();
        return cache.toByteArray();
    }

    /**
     * Each hex digit pair becomes one byte and an odd trailing digit is ignored: "0aff" gives 2
     * bytes, 10 and -1, since byteValue keeps the low 8 bits of 255. Non-hex text throws
     * NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * Line breaks are dropped between joined lines and the default charset is used; closing the
     * reader in finally also closes the stream, and any failure is logged, then rethrown
     * unchecked.
     */
    public static String getInputStreamData(InputStream inputStream) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                while ((inputLine = in.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                return stringBuilder.toString();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("TAG", "Error while reading input stream data: " + e, e);
            throw new RuntimeException("Error while reading input stream data: " + e.getMessage(), e);
        }
    }

    /**
     * Hex-decodes each dash-separated group to text, then returns the lowercased join as bytes in
     * the default charset.
     */
    public static byte[] fromGUID(String guid) {
        String[] data = guid.split("-");
        StringBuilder s = new StringBuilder();
        for (String aData : data) {
            s.append(fromHex(aData));
        }
        String KeyID = s.toString().toLowerCase();
        return KeyID.getBytes();
    }

    public static String fromHex(String hexString) {
        return new String(toByte(hexString));
    }

}
