/*
 * Interface of default constants; reading its initialized field runs initialize, which calls
 * StringDecoder.load for this interface and returns true.
 */
package app.config;

import androidx.annotation.NonNull;

import strings.StringDecoder;

import annotations.PublicApi;

@PublicApi
public interface ConfigDefaults {
    static boolean initialize() {
        StringDecoder.load(ConfigDefaults.class, 1010);
        return true;
    }
    @PublicApi @NonNull String DEFAULT_KEY = null;
    @PublicApi @NonNull String DEFAULT_VALUE = null;
    @PublicApi int DEFAULT_FLAGS = 0;
    boolean initialized = initialize();

}
