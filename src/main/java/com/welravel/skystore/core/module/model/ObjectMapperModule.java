/*
 * Lazily builds one Jackson ObjectMapper that every caller shares, configured to tolerate unknown
 * and empty data.
 */
package com.welravel.skystore.core.module.model;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class ObjectMapperModule {
    private static ObjectMapper mapper;

    /**
     * synchronized makes the null check and the creation one step, so concurrent first callers get
     * the same instance.
     */
    public static synchronized ObjectMapper objectMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
            // Unknown JSON properties are ignored on read instead of throwing.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Beans with no serializable properties are written as empty objects instead of
            // failing.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        }
        return mapper;
    }
}
