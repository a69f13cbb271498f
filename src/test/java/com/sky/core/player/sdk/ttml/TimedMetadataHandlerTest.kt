/*
 * Builds one Metadata with two event messages around an ID3 text frame and hands it, with a
 * position of 12.5, to the handler. Only the two event messages produce tag sets, and they come
 * back in the same order as in the Metadata. Each set carries its own scheme, its payload text and
 * that position.
 */
package com.sky.core.player.sdk.ttml

import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal

/** In-stream event messages become one set of timed metadata tags each; other entries are skipped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TimedMetadataHandlerTest {

    @Test
    fun eachEventMessageGivesItsOwnTagsWithSchemeMessageAndTime() {
        val metadata = Metadata(
            EventMessage("urn:example:one", "", 0L, 1L, "first".toByteArray()),
            TextInformationFrame("TIT2", null, listOf("not an event message")),
            EventMessage("urn:example:two", "", 0L, 2L, "second".toByteArray()),
        )

        val tags = TimedMetadataHandler.getMetadataHandlers(BigDecimal("12.5"), metadata)

        assertEquals(2, tags.size)
        // containsAll checks only the values, so the assertion holds whatever keys the handler
        // uses; the values' own string is the failure message.
        assertTrue(tags[0].tags.values.toString(), tags[0].tags.values.containsAll(listOf("urn:example:one", "first", "12.5")))
        assertTrue(tags[1].tags.values.toString(), tags[1].tags.values.containsAll(listOf("urn:example:two", "second", "12.5")))
    }
}
