/*
 * Parses the query string of a URL into a map from each decoded key to every value given for it.
 * It also rebuilds a URL from such a map by re-encoding each pair after the part before the first
 * '?'. setQueryParam chains the two: it parses, replaces one key's values, then rebuilds.
 */
package com.welravel.skystore.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlExtraction {

    public static Map<String, List<String>> getQueryParams(String url) {
        try {
            Map<String, List<String>> params = new HashMap<>();
            // Only the text between the first and second '?' is read as the query, and a URL with
            // no '?' yields an empty map.
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    // A pair with no '=' gets an empty value, so "a?x=1&x=2&y" parses to x -> [1,
                    // 2] and y -> [""].
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<>();
                        params.put(key, values);
                    }
                    values.add(value);
                }
            }

            return params;
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
    }

    public static String getParamValue(String url, String paramName) {
        try {
            // An absent key makes get return null and the chained call throw, which is caught so
            // the method returns null. Lists from getQueryParams are never empty, so get(0) takes
            // the first of any repeated values.
            return getQueryParams(url).get(paramName).get(0);
        } catch (NullPointerException | AssertionError e) {
            return null;
        }
    }

    public static String replaceParameters(String url, Map<String, List<String>> parameters) {
        try {
            StringBuilder newUrl = new StringBuilder();
            String[] split = url.split("\\?");
            // Guards against a URL made only of '?' characters, for which split drops every empty
            // piece and returns an empty array.
            if (split.length < 1) {
                return null;
            }

            for (String key : parameters.keySet()) {

                for (String value : parameters.get(key)) {

                    if (newUrl.length() == 0) {
                        newUrl.append(split[0]).append('?');
                    } else {
                        newUrl.append('&');
                    }
                    newUrl.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }

            }

            // When the map holds no values at all, the base URL is returned without a trailing
            // '?'.
            return newUrl.length() == 0 ? split[0] : newUrl.toString();
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
    }

    public static String setQueryParam(String url, String key, String param) {
        Map<String, List<String>> queryParams = getQueryParams(url);
        List<String> newVal = new ArrayList<>();
        newVal.add(param);
        // Replaces every existing value of the key with the single new one. The rebuilt query
        // follows the map's iteration order, which for the HashMap from getQueryParams is
        // unspecified.
        queryParams.put(key, newVal);
        return replaceParameters(url, queryParams);
    }

}
