/*
 * Null-replacing helpers: a null list becomes an immutable empty list and a null string becomes
 * ""; non-null input comes back unchanged.
 */
package com.welravel.skystore.models;

import java.util.Collections;
import java.util.List;

public class SanitizationUtils {

  public static <T> List<T> sanitizeList(List<T> list) {
    return list == null ?
        Collections.<T>emptyList() :
            list;
  }

  public static String sanitizeString(String string) {
    return string == null ?
        "" :
            string;
  }
}
