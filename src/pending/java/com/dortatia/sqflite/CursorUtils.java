/*
 * Reads SQLite cursor rows into Java lists and parses locale strings. readRow calls readValue for
 * each column, mapping each SQLite storage type to Long, Double, String, byte[] or null. When
 * AddonInjectorImpl.debugEnabled is set, readRow also logs each column's index, cursor type, value
 * and Java type name. The locale helpers use Locale.forLanguageTag on API 21 and above and
 * otherwise split the tag by hand into language, country and variant.
 */
package com.dortatia.sqflite;

import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import config.AddonInjectorImpl;
import strings.StringDecoder;
import unnamed.PigeonUtils;

public final class CursorUtils {
    public static List<Object> readRow(Cursor cursor, int columnCount) {
        // Reads from the cursor's current row, so the cursor must already be positioned there; a
        // columnCount of 0 gives an empty list.
        final List<Object> row = new ArrayList<>(columnCount);
        for (int j = 0; j < columnCount; j++) {
            Object value = readValue(cursor, j);
            if (AddonInjectorImpl.debugEnabled) {
                String suffix = StringDecoder.decode(39475);
                String typeName;
                if (value != null) {
                    // For an array, the component type name is wrapped in the decoded affixes, so
                    // a blob column is reported through its element type, byte.
                    if (value.getClass().isArray()) {
                        typeName = new StringBuilder(StringDecoder.decode(39476))
                                .append(value.getClass().getComponentType().getName())
                                .append(suffix).toString();
                    } else {
                        typeName = value.getClass().getName();
                    }
                } else {
                    typeName = null;
                }
                StringBuilder builder = PigeonUtils.startMessage(
                        j, StringDecoder.decode(39477), StringDecoder.decode(39478)).append(cursor.getType(j))
                                .append(StringDecoder.decode(39479)).append(value)
                                .append(typeName == null
                                        ? StringDecoder.decode(39480)
                                        : PigeonUtils.concat(StringDecoder.decode(39481), typeName, suffix));
                Log.d(StringDecoder.decode(39482), builder.toString());
            }
            row.add(value);
        }
        return row;
    }

    /**
     * INTEGER columns always come back as Long, even for small values, and FLOAT columns as
     * Double.
     */
    public static Object readValue(Cursor cursor, int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(index);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(index);
        }
        // Should not happen.
        return null;
    }

    @RequiresApi(21)
    public static Locale parseLanguageTag(String languageTag) {
        return Locale.forLanguageTag(languageTag);
    }
    public static Locale parseLocaleParts(String localeTag) {
        final String delim = StringDecoder.decode(39483);
        // String.split treats the delimiter as a regular expression and drops trailing empty
        // parts.
        String[] arr = localeTag.split(delim);
        final String fallback = StringDecoder.decode(39484);
        // With four parts p0, p1, p2 and p3, the language is p0, the country is p1 and the variant
        // is the last part, p3, so p2 is dropped. Any missing part takes the fallback string.
        String language = arr.length > 0 ? arr[0] : fallback;
        String country = arr.length > 1 ? arr[1] : fallback;
        String variant = arr.length > 2 ? arr[arr.length - 1] : fallback;
        return new Locale(language, country, variant);
    }

    public static Locale parseLanguageTagCompat(String languageTag) {
        // Locale.forLanguageTag exists only from API 21, so older versions take the manual split.
        if (Build.VERSION.SDK_INT >= 21) {
            return parseLanguageTag(languageTag);
        }
        return parseLocaleParts(languageTag);
    }
}
