/*
 * Defines the events sent to the Flutter side as a sealed hierarchy. Each subtype builds its
 * payload map once, in its constructor, and toMap hands that map back. Every key and fixed value
 * comes from StringDecoder.decode with a numeric id.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync

import strings.StringDecoder

// Type-safe event classes
sealed class FlutterSinkEvent(private val params: Map<String, Any?>) {
    /**
     * Returns the stored map itself rather than a copy.
     */
    fun toMap(): Map<String, Any?> = params

    data class TracksUpdate(val tracks: List<Map<String, Any?>>) : FlutterSinkEvent(
        buildMap {
            put(StringDecoder.decode(36029), StringDecoder.decode(36030))
            put(StringDecoder.decode(36028), tracks)
        }
    )

    data class BufferUpdate(private val isBuffering: Boolean) : FlutterSinkEvent(
        buildMap {
            // Puts only one entry, chosen between two decoded strings by isBuffering; the other
            // subtypes begin with a fixed decoded pair.
            put(
                StringDecoder.decode(36043),
                if (isBuffering) StringDecoder.decode(36041) else StringDecoder.decode(36042)
            )
        }
    )

    data class MediaInfoUpdate(
        private val duration: Long,
        private val width: Double = 1920.0,
        private val height: Double = 1080.0
    ) : FlutterSinkEvent(
        buildMap {
            put(StringDecoder.decode(36046), StringDecoder.decode(36047))
            put(StringDecoder.decode(36048), duration)
            put(StringDecoder.decode(36049), width)
            put(StringDecoder.decode(36050), height)
        }
    )

    data class PositionUpdate(val positionMs: Long) : FlutterSinkEvent(
        buildMap {
            put(StringDecoder.decode(36070), StringDecoder.decode(36071))
            put(StringDecoder.decode(36072), positionMs)
        }
    )

    data class PipModeUpdate(private val inPipMode: Boolean) : FlutterSinkEvent(
        buildMap {
            put(StringDecoder.decode(36076), StringDecoder.decode(36077))
            put(StringDecoder.decode(36078), inPipMode)
        }
    )

    /**
     * A singleton, so every use shares one map holding a single fixed pair.
     */
    object PlaybackEnded : FlutterSinkEvent(
        buildMap {
            put(StringDecoder.decode(36082), StringDecoder.decode(36083))
        }
    )

    data class TracksChanged(val tracks: List<Map<String, Any?>>) : FlutterSinkEvent(
        buildMap {
            put(StringDecoder.decode(37714), StringDecoder.decode(37715))
            put(StringDecoder.decode(37713), tracks)
        }
    )
}
