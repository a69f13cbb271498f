/*
 * Turns timed-text metadata into programme events. The timed-text parser splits the payload into
 * raw events, and only the text events are kept. Each of those has its tag content and start and
 * end times passed to the event-boundary parser. Validity checks and time-offset parsing go
 * straight to the timed-text parser.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import app.playback.ProgrammeEvent
import com.sky.core.player.sdk.addon.ttml.TextTtmlEvent
import com.sky.core.player.sdk.addon.ttml.TimedTextParser
import com.sky.core.player.sdk.addon.ttml.TtmlEventFactory
import com.sky.core.player.sdk.addon.ttml.TtmlParserImpl

internal class EventBoundaryTTMLParserImpl(
    private val ttmlParser: TimedTextParser = TtmlParserImpl(listOf(TtmlEventFactory())),
    private val eventBoundaryParser: EventBoundaryParser = EventBoundaryParserImpl(),
) : EventBoundaryTTMLParser {
    override fun getPositionMillis(text: String?): Long = ttmlParser.parseTimeOffset(text)

    override fun canParse(timedTextMetaData: String) = ttmlParser.isValidMetaData(timedTextMetaData)

    /**
     * If parsing throws NoSuchElementException or IllegalArgumentException, the message is printed
     * to standard output and an empty list is returned. Any other exception propagates to the
     * caller.
     */
    override fun parse(timedTextMetaData: String): List<ProgrammeEvent> {
        try {
            val rawEvents = ttmlParser.parse(timedTextMetaData)
            // Only text events are parsed; events without a present id are dropped
            return rawEvents
                .filterIsInstance<TextTtmlEvent>()
                .mapNotNull { eventBoundaryParser.parseTags(it.event, it.startTime, it.endTime)?.takeIf { event -> event.hasPresentId() } }

        } catch (e: NoSuchElementException) {
            println(e.message)
        } catch (e: IllegalArgumentException) {
            println(e.message)
        }

        return emptyList()
    }
}
