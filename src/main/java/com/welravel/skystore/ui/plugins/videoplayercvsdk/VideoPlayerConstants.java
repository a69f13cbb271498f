package com.welravel.skystore.ui.plugins.videoplayercvsdk;

import loader.StaticFieldLoader;

public final class VideoPlayerConstants {

    public static final boolean debugEnabled = false;
    /**
     * logTag and sessionKey are null in source; only the static block gives them values.
     */
    public static final String logTag = null;
    public static final String sessionKey = null;

    static {
        // The field values are supplied when the class is initialised.
        StaticFieldLoader.load(VideoPlayerConstants.class, 809);
    }
}
