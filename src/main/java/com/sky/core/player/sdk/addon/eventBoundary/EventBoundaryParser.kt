/*
 * Declares the parsing of plain tag text into one programme event, with optional begin and end
 * times.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import app.playback.ProgrammeEvent

public interface EventBoundaryParser {
    public fun parseTags(tagsText: String, beginTime: String? = null, endTime: String? = null): ProgrammeEvent?
}
