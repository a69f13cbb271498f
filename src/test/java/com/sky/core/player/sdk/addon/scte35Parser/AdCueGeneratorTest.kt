package com.sky.core.player.sdk.addon.scte35Parser

import ads2.AdCueMapper
import ads2.filterNonEmpty
import ads3.AdStatus
import ads3.CompanionRenderMode
import media.scte35.SpliceCommandType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import segmentation.SegmentationTypeId

/** A manifest's SCTE-35 cue (base64 text) becomes a splice event for the ad break it announces. */
class AdCueGeneratorTest {

    // The cue decoder's alphabet, as the decoder reads it; a character outside it stands for 63.
    private val alphabet = cl.i_2.a(9308)

    /** Writes the fields (width in bits, value) in wire order as cue text for the decoder. */
    private fun cue(vararg fields: Pair<Int, Long>): String {
        val bits = StringBuilder()
        for ((width, value) in fields) {
            for (i in width - 1 downTo 0) bits.append((value ushr i) and 1L)
        }
        while (bits.length % 24 != 0) bits.append('0')
        return bits.chunked(6).joinToString("") {
            val group = it.toInt(2)
            if (group == 63) "/" else alphabet[group].toString()
        }
    }

    // splice_null with an avail descriptor and a provider-advertisement segmentation descriptor (upid
    // type 1, one byte). Reserved bits and spare values are chosen so that every 6-bit group is one
    // the decoder's alphabet can give.
    private fun providerAdCue(tableId: Long = 0xFC) = cue(
        8 to tableId, 1 to 0, 1 to 0, 2 to 0, 12 to 0, 8 to 0, 1 to 0, 6 to 7,
        33 to 8589934591, 8 to 0, 12 to 0, 12 to 0,
        8 to 0, // splice_null
        16 to 16, // descriptor loop length
        8 to 0, 8 to 0, 32 to 0, 32 to 0, // avail descriptor
        8 to 2, 8 to 0, 32 to 0, 32 to 0, // segmentation descriptor: tag, length, identifier, event id
        1 to 0, 7 to 3, 1 to 1, 1 to 1, 1 to 1, 5 to 16, // not cancelled, program, duration, no restriction
        7 to 31, 33 to 8589934588, // duration
        8 to 1, 8 to 1, 8 to 0xFC, // upid type, upid length, upid
        8 to 0x30, 8 to 0, 8 to 0, // provider advertisement start, segment 0 of 0
        32 to 0 // crc
    )

    @Test
    fun providerAdvertisementCueGivesSpliceEvent() {
        val cue = providerAdCue()
        val event = AdCueGenerator().generateAdCue(
            1_000L to cue,
            listOf(SegmentationTypeId.PROVIDER_ADVERTISEMENT_START)
        )!!

        assertEquals(1_000L, event.placementPosition)
        assertEquals(8589934588L, event.duration)
        assertEquals(cue, event.cue)
        assertEquals(0x30.toByte(), event.segmentationType)
        assertEquals(byteArrayOf(0xFC.toByte()).decodeToString(), event.assetId)
        assertEquals(0, event.adBreakNumber)
        assertTrue(event.isValid)
        assertEquals(SpliceCommandType.SPLICE_NULL, event.messageType)
        assertNull(event.spliceTimeAndAdjustment)
        // A segmentation type outside the allowed list gives no event.
        assertNull(AdCueGenerator().generateAdCue(1_000L to cue, listOf(SegmentationTypeId.BREAK_START)))
    }

    @Test
    fun cueMapsToInStreamAdBreak() {
        val event = AdCueGenerator().generateAdCue(
            1_000L to providerAdCue(),
            listOf(SegmentationTypeId.PROVIDER_ADVERTISEMENT_START)
        )!!
        val adBreak = AdCueMapper.toAdBreak(event)

        // One ad as long as the break, both named by the event id, at the cue's position in the stream.
        assertEquals(event.id.toString(), adBreak.identifier)
        assertEquals(1_000L, adBreak.inStreamStartTime)
        assertEquals(CompanionRenderMode.InStream, adBreak.streamType)
        assertEquals(8589934588L, adBreak.totalDuration)
        val ad = adBreak.ads.single()
        assertEquals(event.id.toString(), ad.identifier)
        assertEquals(8589934588L, ad.duration)
        assertEquals(AdStatus.Unwatched, ad.status)
        assertEquals(listOf(adBreak), listOf(adBreak).filterNonEmpty())
        assertThrows(IllegalArgumentException::class.java) { adBreak.separateStartTime }
    }

    @Test
    fun malformedCues() {
        // A cut-off cue runs out of bits; a wrong table id is rejected; both surface as parse errors.
        val cut = providerAdCue().take(40)
        assertThrows(ScteParseException::class.java) {
            AdCueGenerator().generateAdCue(0L to cut, listOf(SegmentationTypeId.PROVIDER_ADVERTISEMENT_START))
        }
        assertThrows(ScteParseException::class.java) {
            AdCueGenerator().generateAdCue(0L to providerAdCue(tableId = 0x00), listOf(SegmentationTypeId.PROVIDER_ADVERTISEMENT_START))
        }
    }

    @Test
    fun dtmfDescriptorIsReadToItsDeclaredLength() {
        // The provider advertisement cue with a DTMF descriptor (preroll, two characters "1#") in
        // place of the avail descriptor, given to the parser as bits.
        val bits = listOf(
            8 to 0xFCL, 1 to 0L, 1 to 0L, 2 to 0L, 12 to 0L, 8 to 0L, 1 to 0L, 6 to 7L,
            33 to 8589934591L, 8 to 0L, 12 to 0L, 12 to 0L,
            8 to 0L, // splice_null
            16 to 16L, // descriptor loop length
            8 to 1L, 8 to 8L, 32 to 0x43554549L, 8 to 0L, 3 to 2L, 5 to 31L, 8 to 0x31L, 8 to 0x23L, // DTMF descriptor
            8 to 2L, 8 to 0L, 32 to 0L, 32 to 0L, 1 to 0L, 7 to 3L, 1 to 1L, 1 to 1L, 1 to 1L, 5 to 16L,
            7 to 31L, 33 to 8589934588L, 8 to 1L, 8 to 1L, 8 to 0xFCL, 8 to 0x30L, 8 to 0L, 8 to 0L,
            32 to 0L // crc
        ).joinToString("") { (width, value) -> value.toString(2).padStart(width, '0') }

        val section = AdCueGenerator().parseSpliceInfo(BitField.fromBinary(bits).reader()).spliceCommand!!

        // The segmentation descriptor after it is read whole.
        val segmentation = section.descriptors.findAllowedSegmentation(listOf(SegmentationTypeId.PROVIDER_ADVERTISEMENT_START))!!
        assertEquals(8589934588L, segmentation.duration)
    }
}
