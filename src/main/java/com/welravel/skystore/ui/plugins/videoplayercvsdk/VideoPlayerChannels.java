/*
 * Groups four channel id ints in a nested holder that cannot be instantiated; they are mutable
 * statics, not compile-time constants, so callers read them at run time instead of having them
 * inlined.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk;

import loader.StaticFieldLoader;

public final class VideoPlayerChannels {

    private VideoPlayerChannels() {
    }

    public static final class ChannelIds {

        private ChannelIds() {
        }

        public static int playChannel;
        public static int pauseChannel;
        public static int stopChannel;
        public static int seekChannel;

        static {
            // The field values are supplied when the class is initialised.
            StaticFieldLoader.load(ChannelIds.class, 935);
        }
    }
}
