/*
 * Builds a ProgrammeEvent from plain key-value tag text. parseTags creates the event with the
 * given begin and end times, then hands it to parseTagsInto. parseTagsInto splits the text into
 * rows and each row into a key and a value. Known keys set fixed fields, and keys with a matching
 * prefix and suffix add audio or subtitle languages.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import app.playback.ProgrammeEvent

public class EventBoundaryParserImpl : EventBoundaryParser {

    public companion object

    public override fun parseTags(tagsText: String, beginTime: String?, endTime: String?): ProgrammeEvent? {
        var programmeEvent: ProgrammeEvent? = null
        // Blank or whitespace-only text yields null rather than an empty event.
        if (!tagsText.isBlank()) {
            programmeEvent = ProgrammeEvent().apply {
                this.beginTime = beginTime
                this.endTime = endTime
            }
            parseTagsInto(tagsText, programmeEvent)
        }
        return programmeEvent
    }

    public fun parseTagsInto(pText: String, eventData: ProgrammeEvent): Unit {
        // With limit 0 and dropLastWhile, trailing empty pieces are discarded before the rows are
        // read.
        val rows: List<String> = Regex(cl.i_2.a(40243)).split(pText, 0)
            .dropLastWhile { it.isEmpty() }
        for (row: String in rows) {
            val parts: List<String> = Regex(cl.i_2.a(40244)).split(row, 0)
                .dropLastWhile { it.isEmpty() }
            // A row that does not split into exactly two parts ends parsing of all remaining rows;
            // fields already set are kept.
            if (parts.size != 2) {
                break
            }
            val lhs: String = parts[0].trim()
            val rhs: String = parts[1].trim()
            val pair: Pair<String, String> = Pair(lhs, rhs)
            var noOp: Boolean = false
            when (pair.first) {
                cl.i_2.a(40255) -> eventData.presentId = pair.second
                cl.i_2.a(40254) -> eventData.followingId = pair.second
                cl.i_2.a(40253) -> eventData.currentEventId = pair.second
                cl.i_2.a(40252) -> eventData.nextEventId = pair.second
                // A non-numeric value throws NumberFormatException, which leaves parseTags; the
                // same holds for the duration below.
                cl.i_2.a(40250) -> eventData.programmeStartTime = pair.second.toLong()
                cl.i_2.a(40247) -> eventData.programmeDuration = pair.second.toInt()
                cl.i_2.a(40245) -> eventData.isRestartable = parseBooleanFlag(pair.second)
                cl.i_2.a(40251) -> eventData.programmeRating = pair.second
                cl.i_2.a(40249) -> eventData.eventRating = pair.second
                cl.i_2.a(40248) -> eventData.eventTimeZone = pair.second
                cl.i_2.a(40246) -> eventData.uniqueCounter = pair.second
                else -> noOp = true
            }
            // Keys outside the fixed set are matched by prefix and suffix.
            if (!noOp) {
            } else if (pair.first.startsWith(cl.i_2.a(40256)) && pair.first.endsWith(cl.i_2.a(40257))) {
                eventData.addAudioLanguage(pair.second)
            } else if (pair.first.startsWith(cl.i_2.a(40258)) && pair.first.endsWith(cl.i_2.a(40257))) {
                eventData.addSubtitleLanguage(pair.second)
            }
        }
    }

    private fun parseBooleanFlag(value: String): Boolean {
        // True when Java's parseBoolean accepts the value, which is "true" in any case, or when
        // the value equals the second token, ignoring case.
        return java.lang.Boolean.parseBoolean(value) || cl.i_2.a(40239).equals(value, ignoreCase = true)
    }
}
