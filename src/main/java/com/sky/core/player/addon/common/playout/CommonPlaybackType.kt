/*
 * Lists the kinds of playback and maps each one to a coarse category, either as a string or as a
 * VOD or linear flag.
 */
package com.sky.core.player.addon.common.playout

enum class CommonPlaybackType {
    Linear,
    LiveStb,
    Vod,
    VodStb,
    Preview,
    Clip,
    SingleLiveEvent,
    FullEventReplay,
    Download;

    fun getType(): String {
        return when (this) {
            Vod, VodStb, Clip, Preview, Download, FullEventReplay -> "vod"
            Linear, LiveStb -> "linear"
            SingleLiveEvent -> "live"
        }
    }

    fun isVod(): Boolean = when (this) {
        Vod, VodStb, Clip, Preview, Download, FullEventReplay -> true
        else -> false
    }

    /**
     * Anything that is not VOD counts as linear, so SingleLiveEvent is linear here even though
     * getType reports "live".
     */
    fun isLinear(): Boolean = !isVod()
}
