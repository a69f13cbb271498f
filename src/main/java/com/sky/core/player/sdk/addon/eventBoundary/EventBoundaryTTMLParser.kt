/*
 * Declares detection and parsing of TTML metadata into programme events, and conversion of a time
 * text into milliseconds.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import app.playback.ProgrammeEvent

public interface EventBoundaryTTMLParser {
    public fun canParse(timedTextMetaData: String): Boolean

    public fun parse(timedTextMetaData: String): List<ProgrammeEvent>

    public fun getPositionMillis(text: String?): Long
}
