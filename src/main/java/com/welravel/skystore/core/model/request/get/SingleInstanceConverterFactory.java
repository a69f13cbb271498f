/*
 * Hands out the one converter it was built with, for every request.
 */
package com.welravel.skystore.core.model.request.get;

import com.welravel.skystore.core.model.converter.Converter;

public class SingleInstanceConverterFactory<ServerType, ClientType> implements ConverterFactory<ServerType, ClientType> {

    private Converter<ServerType, ClientType> instance;

    public SingleInstanceConverterFactory(Converter<ServerType, ClientType> instance) {
        this.instance = instance;
    }

    @Override
    public Converter<ServerType, ClientType> createConverter() {
        // The same instance goes to every request, so any state it keeps is shared across all of
        // them.
        return instance;
    }
}
