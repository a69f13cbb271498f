/*
 * Builds one-line text descriptions of ad breaks, which CSAIAdBreakManagerImpl writes to its debug
 * log. describeAll walks the list and calls describe on each break, which picks a formatter by the
 * sealed subtype. Each formatter appends the class simple name and then the break's fields in a
 * fixed order, with fixed text between them. Nothing is kept between calls.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import ads3.CompanionRenderMode

/**
 * An empty list yields an empty string; each break's text gets the same prefix, and the pieces are
 * joined with nothing else between them.
 */
internal fun describeAll(incoming: List<AdBreakData>): String {
    val bc = StringBuilder()
    incoming.forEach { inc ->
        bc.append(StringBuilder(cl.i_2.a(32797)).append(inc.describe()).toString())
    }

    return bc.toString()
}

internal fun AdBreakData.SimpleAdBreak.describeSimpleBreak() =
    StringBuilder().apply {
        append(this@describeSimpleBreak::class.simpleName)
        append(cl.i_2.a(32800))
        append(streamType)
        append(cl.i_2.a(32801))
        append(identifier)
        append(cl.i_2.a(32802))
        append(positionWithinStream)
        append(cl.i_2.a(32803))
        // Only an InStream break prints inStreamStartTime (with a trailing comma); other stream
        // types get fixed text in that slot.
        append(if (streamType == CompanionRenderMode.InStream) "${cl.i_2.a(32804)}${inStreamStartTime}," else cl.i_2.a(32805))
        append(' ')
        // For a Separate break the InStream slot above shows the fixed text and this slot shows
        // separateStartTime; an InStream break is the reverse.
        append(if (streamType == CompanionRenderMode.Separate) "${cl.i_2.a(32806)}${separateStartTime}" else cl.i_2.a(32807))
        append(cl.i_2.a(32808))
        append(startTime)
        append(cl.i_2.a(32809))
        append(totalDuration)
        append(cl.i_2.a(32810))
        // Only the number of ads is printed, not the ads themselves.
        append(ads.size)
        append(cl.i_2.a(32811))
        append(playerType)
        append(cl.i_2.a(32812))
        append(eventSource)
        append(cl.i_2.a(32813))
    }.toString()

internal fun AdBreakData.OffsetAdBreak.describeDetailedBreak() =
    StringBuilder().apply {
        // Unlike the simple form, this prints both start times whatever the stream type, and also
        // originalStartTime.
        append(this@describeDetailedBreak::class.simpleName)
        append(cl.i_2.a(32815))
        append(streamType)
        append(cl.i_2.a(32816))
        append(identifier)
        append(cl.i_2.a(32817))
        append(positionWithinStream)
        append(cl.i_2.a(32818))
        append(inStreamStartTime)
        append(cl.i_2.a(32819))
        append(separateStartTime)
        append(cl.i_2.a(32820))
        append(startTime)
        append(cl.i_2.a(32821))
        append(originalStartTime)
        append(cl.i_2.a(32822))
        append(totalDuration)
        append(cl.i_2.a(32823))
        append(ads.size)
        append(cl.i_2.a(32824))
        append(playerType)
        append(cl.i_2.a(32825))
        append(eventSource)
        append(cl.i_2.a(32826))
    }.toString()

/**
 * This is an expression with no else branch, so a new AdBreakData subtype will not compile until it
 * gets a case here.
 */
internal fun AdBreakData.describe(): String =
    when (this) {
        is AdBreakData.SimpleAdBreak -> this.describeSimpleBreak()
        is AdBreakData.OffsetAdBreak -> this.describeDetailedBreak()
    }
