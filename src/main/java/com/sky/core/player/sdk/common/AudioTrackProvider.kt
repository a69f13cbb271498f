package com.sky.core.player.sdk.common

import java.util.EnumSet

/**
 * A function interface which determines what audio tracks to play.
 */
fun interface AudioTrackProvider {

    /**
     * Represents an audio track descriptor.
     */
    interface AudioTrackInfo {
        /**
         * The human-readable label of the audio track.
         */
        val label: String?

        /**
         * The language code of the audio track.
         */
        val language: String

        /**
         * The [AudioChannelLayout] of the audio track.
         */
        val channelLayout: AudioChannelLayout

        /**
         * The set of [AudioTrackRole]s of the audio track.
         */
        val characteristics: EnumSet<AudioTrackRole>
    }

    /**
     * Returns an ordered [List] of [AudioTrackInfo].
     * The returned collection is the set of audio tracks to be played.
     *
     * @param tracks A list of the [AudioTrackInfo]s available to be played.
     *
     * @returns An ordered list of  the [AudioTrackInfo]s to be played.
     */
    fun selectTracks(tracks: List<AudioTrackInfo>): List<AudioTrackInfo>
}
