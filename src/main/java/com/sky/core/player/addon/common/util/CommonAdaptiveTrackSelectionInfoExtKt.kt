/*
 * Renders a TrackSelectionDecision as text, one bitrate per index in list order, with separators
 * between them. A blocklisted index gets a marker before its bitrate. An ideal, selected or capped
 * index gets an opening token followed by its labels.
 */
package com.sky.core.player.addon.common.util

import strings.StringDecoder
import app.playback.TrackSelectionDecision

fun TrackSelectionDecision.toDisplayString(): String {
    return buildString { appendTrackSelection(this) }
}

/**
 * Writes into the caller's builder so that toDisplayString and other callers share the same
 * formatting.
 */
fun TrackSelectionDecision.appendTrackSelection(sb: StringBuilder) {
    bitratesAlias.forEachIndexed { i, bitrate ->
        if (i > 0) sb.append(StringDecoder.decode(8166))

        val blocked = i in blocklistedTracksAlias
        val selected = i == selectedTrackIndexAlias
        val ideal = i == idealTrackIndexAlias
        val capped = cappedTrackIndexAlias == i

        if (blocked) sb.append(StringDecoder.decode(8167))
        sb.append(bitrate)
        if (selected || ideal || capped) sb.append(StringDecoder.decode(8168))
        // Tracks whether a label has already been written, so a separator goes only between
        // labels. An index that is both ideal and capped gets the ideal label, a separator, then
        // the capped label.
        var needsComma = false
        if (ideal) {
            sb.append(StringDecoder.decode(8169))
            needsComma = true
        }
        if (selected) {
            if (needsComma) sb.append(StringDecoder.decode(8170))
            sb.append(StringDecoder.decode(8171))
            needsComma = true
        }
        if (capped) {
            if (needsComma) sb.append(StringDecoder.decode(8170))
            sb.append(StringDecoder.decode(8172))
        }
    }
}
