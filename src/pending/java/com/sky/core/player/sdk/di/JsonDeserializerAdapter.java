/*
 * Gson JsonDeserializer that passes its element, type and context unchanged to
 * DateGsonFactory.deserializeDate and returns that method's result as its own.
 */
package com.sky.core.player.sdk.di;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public final class JsonDeserializerAdapter implements JsonDeserializer {
    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext json) {
        return DateGsonFactory.deserializeDate(jsonElement, type, json);
    }
}
