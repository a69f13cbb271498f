package com.sky.core.player.addon.common.metadata

import ads3.AdBreakType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import strings.StringDecoder

/** A VMAP break's timeOffset attribute gives its place in the stream and its start time. */
class AdBreakTimeOffsetTest {

    // The separator of hours, minutes and seconds, as the duration parser reads it
    private val sep = cl.i_2.a(9289)

    private fun offset(h: String, m: String, s: String) = "$h$sep$m$sep$s"

    @Test
    fun startEndAndClockOffsetsGivePositionAndStartTime() {
        val pre = AdBreak(breakId = "pre", timeOffset = StringDecoder.decode(14729))
        val post = AdBreak(breakId = "post", timeOffset = StringDecoder.decode(14730))
        val mid = AdBreak(breakId = "mid", timeOffset = offset("00", "01", "30.25"))

        assertEquals(AdBreakType.PreRoll, pre.breakPosition)
        assertEquals(AdBreakType.PostRoll, post.breakPosition)
        assertEquals(AdBreakType.MidRoll, mid.breakPosition)

        assertEquals(0L, AdBreak(timeOffset = StringDecoder.decode(14740)).timeOffsetMillis)
        assertEquals(Long.MAX_VALUE, AdBreak(timeOffset = StringDecoder.decode(14741)).timeOffsetMillis)
        assertEquals(90_250L, mid.timeOffsetMillis)
        assertEquals(2 * 3_600_000L + 5_000L, AdBreak(timeOffset = offset("2", "0", "5")).timeOffsetMillis)
    }

    @Test
    fun malformedOffsets() {
        // An empty offset counts as the start; a lone number or text that is not a clock time fails the parse.
        assertEquals(0L, AdBreak(timeOffset = "").timeOffsetMillis)
        assertThrows(IndexOutOfBoundsException::class.java) { AdBreak(timeOffset = "30").timeOffsetMillis }
        assertThrows(NumberFormatException::class.java) { AdBreak(timeOffset = offset("aa", "01", "02")).timeOffsetMillis }
        // An unknown offset is a mid-roll by position even when its time cannot be read.
        assertEquals(AdBreakType.MidRoll, AdBreak(timeOffset = "soon").breakPosition)
    }
}
