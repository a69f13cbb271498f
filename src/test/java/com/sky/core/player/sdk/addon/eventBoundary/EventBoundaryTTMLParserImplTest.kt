package com.sky.core.player.sdk.addon.eventBoundary

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import strings.StringDecoder

/**
 * Programme boundaries carried as timed text: each text entry's key/value rows become a programme
 * event; entries without a present programme id are dropped, and bad values drop the document.
 */
class EventBoundaryTTMLParserImplTest {

    private fun d(n: Int) = StringDecoder.decode(n)
    private fun a(n: Int) = cl.i_2.a(n)

    private val parser = EventBoundaryTTMLParserImpl()

    private fun rows(vararg pairs: Pair<Int, String>) = pairs.joinToString(a(40243)) { (key, value) -> a(key) + a(40244) + value }

    private fun document(vararg texts: String) =
        "<doc><${d(21623)}><${d(21624)}>" +
            texts.joinToString("") { "<${d(21625)} ${d(21627)}=\"10\" ${d(21629)}=\"20\"><${d(21626)}>$it</${d(21626)}></${d(21625)}>" } +
            "</${d(21624)}></${d(21623)}></doc>"

    @Test
    fun textEntriesBecomeProgrammeEvents() {
        val events = parser.parse(
            document(
                rows(40255 to "prog-1", 40254 to "prog-2", 40250 to "1700000000", 40247 to "3600", 40245 to "true") +
                    a(40243) + a(40256) + "en" + a(40257) + a(40244) + "en",
                rows(40254 to "no-present-id"),
            )
        )

        val event = events.single()
        assertEquals("prog-1", event.presentId)
        assertEquals("prog-2", event.followingId)
        assertEquals(1_700_000_000L, event.programmeStartTime)
        assertEquals(3600, event.programmeDuration)
        assertTrue(event.isRestartable)
        assertEquals(listOf("en"), event.audioLanguages)
        assertEquals("10" to "20", event.beginTime to event.endTime)
    }

    @Test
    fun malformedRowsAndValues() {
        // Parsing stops at the first row that is not a key/value pair; the earlier rows stay.
        val cut = parser.parse(document(rows(40255 to "prog-1") + a(40243) + "not a pair" + a(40243) + rows(40254 to "prog-2"))).single()
        assertEquals("prog-1", cut.presentId)
        assertEquals(null, cut.followingId)
        // A start time that is not a number drops the whole document.
        assertTrue(parser.parse(document(rows(40255 to "prog-1"), rows(40255 to "prog-3", 40250 to "soon"))).isEmpty())
        assertTrue(parser.parse("<doc><${d(21623)}>").isEmpty())
    }
}
