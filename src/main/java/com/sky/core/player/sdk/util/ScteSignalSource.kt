package com.sky.core.player.sdk.util

import com.sky.core.player.sdk.addon.scte35Parser.ScteParseException
import media.scte35.SpliceEvent

/**
 * Source of SCTE-35 cue signals.
 *
 * Implementations parse a raw cue signal into an optional [SpliceEvent].
 */
interface ScteSignalSource {
    /**
     * Parses a raw SCTE cue signal into a structured model.
     *
     * @param signal Raw cue signal.
     * @return A parsed [SpliceEvent] or null if no valid SCTE data is found.
     */
    @Throws(ScteParseException::class)
    fun parseSignal(signal: Pair<Long, String>): SpliceEvent?
}
