/*
 * Holds ENABLED, LIBRARY_NAME and LIBRARY_VERSION as static finals, and loading the class passes
 * it to StringDecoder.initFields.
 */
package com.sky.core.player.sdk.addon.conviva;

import strings.StringDecoder;

public final class ConvivaFlags {

    public static final boolean ENABLED = false;

    public static final String LIBRARY_NAME = null;

    public static final String LIBRARY_VERSION = null;

    static {
        StringDecoder.initFields(ConvivaFlags.class, 459);
    }
}
