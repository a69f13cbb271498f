/*
 * Enumerates playback kinds, with companion checks grouping Linear and SingleLiveEvent as live.
 */
package com.sky.core.player.sdk.common.ovp

import androidx.annotation.Keep

@Keep
enum class PlaybackType {
    Linear,
    VOD,
    SingleLiveEvent,
    FullEventReplay,
    Download,
    Clip,
    Preview;

    companion object {
        private fun isDownload(type: PlaybackType?): Boolean = type == Download

        fun isLive(type: PlaybackType?): Boolean = type == Linear || type == SingleLiveEvent

        /**
         * Anything neither live nor Download counts as VOD, so null returns true.
         */
        fun isVod(type: PlaybackType?): Boolean = !isLive(type) && !isDownload(type)
    }
}
