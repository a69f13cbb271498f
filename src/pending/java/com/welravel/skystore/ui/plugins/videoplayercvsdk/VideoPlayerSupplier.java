/*
 * Returns the same MessageCodec.INSTANCE on every call, so all channels built from it share one
 * codec.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk;

import functions.Function0;

public final class VideoPlayerSupplier implements Function0 {

    @Override
    public final Object invoke() {
        CvsdkVideoPlayerApi.Companion companion = CvsdkVideoPlayerApi.Companion.instance;
        MessageCodec codec = MessageCodec.INSTANCE;
        return codec;
    }
}
