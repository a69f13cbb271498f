/*
 * Reads a whole character stream into one string, line by line.
 */
package com.welravel.skystore.support.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    public static String getInputStreamReaderData(InputStream inputStream) {
        // The reader uses the platform default charset.
        return getInputStreamReaderData(new InputStreamReader(inputStream));
    }

    public static String getInputStreamReaderData(InputStreamReader inputStreamReader) {
        // try-with-resources closes the reader, and so the wrapped stream, on both success and
        // failure.
        try (BufferedReader reader = new BufferedReader(inputStreamReader)) {
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
                // Each line, including the last, is followed by "\n", whatever line ending the
                // input used.
                result.append("\n");
            }
            return result.toString();
        } catch (Exception exception) {
            Log.e("TAG", "Error while reading input stream data: " + exception, exception);
            // Any read failure is logged and rethrown unchecked with the original as its cause.
            throw new RuntimeException("Error while reading input stream data: " + exception.getMessage(), exception);
        }
    }
}
