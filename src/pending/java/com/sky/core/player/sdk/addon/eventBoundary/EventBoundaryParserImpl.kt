package com.sky.core.player.sdk.addon.eventBoundary

import kotlin.text.x_2
import app.playback.ProgrammeEvent

public class EventBoundaryParserImpl : EventBoundaryParser {

    public companion object

    public override fun parseTags(tagsText: String, beginTime: String?, endTime: String?): ProgrammeEvent? {
        var programmeEvent: ProgrammeEvent? = null
        // Blank text yields null. Any other text yields an event, even if no row matched.
        if (!tagsText.isBlank()) {
            programmeEvent = ProgrammeEvent().apply {
                setBeginTime(beginTime)
                setEndTime(endTime)
            }
            parseTagsInto(tagsText, programmeEvent)
        }
        return programmeEvent
    }

    public fun parseTagsInto(pText: String, eventData: ProgrammeEvent): Unit {
        // Trailing empty pieces are dropped from the split rows.
        val rows: List<String> = Regex(cl.i_2.a(40243)).split(pText, 0)
            .dropLastWhile { it.isEmpty() }
        for (row: String in rows) {
            val parts: List<String> = Regex(cl.i_2.a(40244)).split(row, 0)
                .dropLastWhile { it.isEmpty() }
            // Parsing stops at the first row that does not split into exactly two parts. Fields
            // set by earlier rows remain.
            if (parts.size != 2) {
                break
            }
            val lhs: String = parts[0].trim()
            val rhs: String = parts[1].trim()
            val pair: Pair<String, String> = Pair(lhs, rhs)
            var noOp: Boolean = false
            when (pair.first) {
                cl.i_2.a(40255) -> eventData.setPresentId(pair.second)
                cl.i_2.a(40254) -> eventData.setFollowingId(pair.second)
                cl.i_2.a(40253) -> eventData.setCurrentEventId(pair.second)
                cl.i_2.a(40252) -> eventData.setNextEventId(pair.second)
                // toLong and toInt throw NumberFormatException on non-numeric values, which ends
                // the whole parse.
                cl.i_2.a(40250) -> eventData.setProgrammeStartTime(pair.second.toLong())
                cl.i_2.a(40247) -> eventData.setProgrammeDuration(pair.second.toInt())
                cl.i_2.a(40245) -> eventData.setRestartable(parseBooleanFlag(pair.second))
                cl.i_2.a(40251) -> eventData.setProgrammeRating(pair.second)
                cl.i_2.a(40249) -> eventData.setEventRating(pair.second)
                cl.i_2.a(40248) -> eventData.setEventTimeZone(pair.second)
                cl.i_2.a(40246) -> eventData.setUniqueCounter(pair.second)
                else -> noOp = true
            }
            // Keys outside the fixed set are matched by prefix and suffix.
            if (!noOp) {
            } else if (x_2.Pa(pair.first, cl.i_2.a(40256)) && x_2.ma(pair.first, cl.i_2.a(40257))) {
                eventData.addAudioLanguage(pair.second)
            } else if (x_2.Pa(pair.first, cl.i_2.a(40258)) && x_2.ma(pair.first, cl.i_2.a(40257))) {
                eventData.addSubtitleLanguage(pair.second)
            }
        }
    }

    private fun parseBooleanFlag(value: String): Boolean {
        // parseBoolean accepts "true" in any case. Any other value depends on the second check.
        return java.lang.Boolean.parseBoolean(value) || x_2.b2(cl.i_2.a(40239), value, true)
    }
}
