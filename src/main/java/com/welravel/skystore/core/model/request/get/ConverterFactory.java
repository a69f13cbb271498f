/*
 * Supplies the converter that turns a parsed server object into a client object.
 */
package com.welravel.skystore.core.model.request.get;

import com.welravel.skystore.core.model.converter.Converter;

public interface ConverterFactory<ServerType, ClientType> {
    Converter<ServerType, ClientType> createConverter();
}
