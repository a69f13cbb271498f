package com.sky.core.player.sdk.addon.ttml

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import strings.StringDecoder

/**
 * Timed-text metadata (TTML) in the stream becomes events for the session's extractors; malformed
 * metadata gives the events read so far or none, never an error.
 */
class TtmlParserImplTest {

    // Tag and attribute names as the parser reads them
    private fun d(n: Int) = StringDecoder.decode(n)

    private val parser = TtmlParserImpl(listOf(TtmlEventFactory()))

    private fun entry(text: String?, begin: String? = "100", duration: String? = "200"): String {
        val attributes = listOfNotNull(begin?.let { "${d(21627)}=\"$it\"" }, duration?.let { "${d(21629)}=\"$it\"" }).joinToString(" ")
        return "<${d(21625)} $attributes>${text?.let { "<${d(21626)}>$it</${d(21626)}>" } ?: ""}</${d(21625)}>"
    }

    private fun document(vararg entries: String) =
        "<doc><${d(21623)}><${d(21624)}>${entries.joinToString("")}</${d(21624)}></${d(21623)}></doc>"

    @Test
    fun entriesWithTextBecomeEvents() {
        val events = parser.parse(document(entry("programme start"), entry(null), entry("no times", begin = null, duration = null)))
            .map { it as TextTtmlEvent }

        assertEquals(listOf("programme start", "no times"), events.map { it.event })
        assertEquals(listOf("100", d(21628)), events.map { it.startTime })
        assertEquals(listOf("200", d(21628)), events.map { it.endTime })
        assertEquals(12_345L, parser.parseTimeOffset("12345"))
    }

    @Test
    fun malformedMetadataGivesNoEventsAndIsNotValid() {
        assertTrue(parser.parse("").isEmpty())
        assertTrue(parser.parse("<doc><${d(21623)}>").isEmpty())
        assertTrue(parser.parse("<doc/>").isEmpty())

        // Every name tag and closed suffix is there, but the document is cut short.
        val markers = listOf(21611, 21612, 21609, 21610).joinToString(" ") { d(21617) + d(it) } +
            " " + listOf(21613, 21614).joinToString(" ") { d(it) + d(21616) }
        assertTrue(parser.isValidMetaData("<doc>$markers</doc>"))
        assertFalse(parser.isValidMetaData("<doc>$markers"))
        assertFalse(parser.isValidMetaData(document(entry("no markers"))))

        // Offsets that are negative or not numbers read as 0.
        assertEquals(0L, parser.parseTimeOffset("-5"))
        assertEquals(0L, parser.parseTimeOffset("12x"))
        assertEquals(0L, parser.parseTimeOffset(null))
    }
}
