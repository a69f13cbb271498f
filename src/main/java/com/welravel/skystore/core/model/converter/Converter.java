/*
 * Turns a server response object into a client object, given the response headers.
 */
package com.welravel.skystore.core.model.converter;

import java.util.Map;

public interface Converter<From, To> {
    To convertFromServerVO(From from, Map<String, String> headers);
}
