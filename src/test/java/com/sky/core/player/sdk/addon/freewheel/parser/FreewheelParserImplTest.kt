/*
 * Builds VMAP documents through small string helpers, with every tag and attribute name taken from
 * StringDecoder numbers. It then runs them through FreewheelParserImpl.parseAds, whose pair holds
 * the VMAP breaks first and the overlay ads second. The tests cover conversion of a break with
 * toAdBreak, both the default client-side form and the server-side form. They also cover media
 * choice by format, pod positions and durations, rethrown and skipped malformed input, external
 * entities, and whether overlay results carry over between calls on one parser.
 */
package com.sky.core.player.sdk.addon.freewheel.parser

import ads3.AdBreakType
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPodPosition
import ads3.AdSource
import ads3.AdStatus
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.metadata.TrackingEvent
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import strings.StringDecoder

/** A FreeWheel VMAP response with VAST ads becomes ad breaks with their ads and tracking events. */
class FreewheelParserImplTest {

    private val config = object : AddonConfig {
        override val userAgentString = "test"
        override val appName = "test"
        override val appVersion = "1"
        override val appBundleId = "test"
        override val appBuildId = "1"
        override val playerVersion = "1"
        override val deviceLanguage = "en"
        override val sdkVersion = "1"
        override val platform = "test"
        override val deviceType = "test"
    }

    // Tag, attribute and value names as the parser reads them
    private fun d(n: Int) = StringDecoder.decode(n)

    // The separator of hours, minutes and seconds, as the duration parser reads it
    private val sep = cl.i_2.a(9289)

    /**
     * One tracking element whose type attribute value is itself a decoded name.
     */
    private fun event(tag: Int, type: Int, url: String) = "<${d(tag)} ${d(5568)}=\"${d(type)}\">$url</${d(tag)}>"

    /**
     * The type attribute holds a MIME type that the parser matches against the format passed to
     * parseAds.
     */
    private fun mediaFile(type: String, url: String) = "<${d(5508)} ${d(5529)}=\"$type\">$url</${d(5508)}>"

    /**
     * Each ad carries an error URL, an impression URL, four quartile events, a click-through and a
     * click-tracking URL. It has a 15 s duration and a skip attribute of "5", which the first test
     * reads back as skipOffset 5.
     */
    private fun ad(id: String, sequence: String, mediaFiles: String) = """
        <${d(5521)} ${d(5572)}="$id" ${d(5573)}="$sequence">
          <${d(5574)}>
            <${d(5575)}>FreeWheel</${d(5575)}>
            <${d(5576)}>Ad $id</${d(5576)}>
            <${d(5577)}>http://127.0.0.1/error/$id</${d(5577)}>
            <${d(5578)}>http://127.0.0.1/impression/$id</${d(5578)}>
            <${d(5579)}>
              <${d(5580)} ${d(5499)}="creative-$id" ${d(5500)}="creative-ad-$id">
                <${d(5501)} ${d(5503)}="5">
                  <${d(5502)}>00${sep}00${sep}15</${d(5502)}>
                  <${d(5504)}>
                    ${event(5505, 36000, "http://127.0.0.1/q1/$id")}
                    ${event(5505, 36012, "http://127.0.0.1/mid/$id")}
                    ${event(5505, 36011, "http://127.0.0.1/q3/$id")}
                    ${event(5505, 36009, "http://127.0.0.1/complete/$id")}
                  </${d(5504)}>
                  <${d(5506)}>
                    <${d(5555)} ${d(5556)}="click">http://127.0.0.1/landing</${d(5555)}>
                    <${d(5557)}>http://127.0.0.1/click/$id</${d(5557)}>
                  </${d(5506)}>
                  <${d(5507)}>$mediaFiles</${d(5507)}>
                </${d(5501)}>
              </${d(5580)}>
            </${d(5579)}>
          </${d(5574)}>
        </${d(5521)}>
    """

    /**
     * All given ads go into one break at offset 00:01:30; the break also has a single break-start
     * event.
     */
    private fun vmap(vararg ads: String) = """
        <${d(5558)}>
          <${d(5562)} ${d(5563)}="${d(5565)}" ${d(5492)}="${d(5494)}" ${d(5511)}="mid-1" ${d(5514)}="00${sep}01${sep}30">
            <${d(5515)} ${d(5516)}="1" ${d(5517)}="true">
              <${d(5519)}><${d(5520)}>${ads.joinToString("")}</${d(5520)}></${d(5519)}>
            </${d(5515)}>
            <${d(5522)}>${event(5523, 36001, "http://127.0.0.1/break-start")}</${d(5522)}>
          </${d(5562)}>
        </${d(5558)}>
    """

    /**
     * The default format is "mp4", not a MIME type; the media test still picks the video/mp4 file
     * over an earlier webm one, so the format does not have to equal the type.
     */
    private fun parse(document: String, format: String = "mp4") =
        FreewheelParserImpl(config).parseAds(document, format).first

    @Test
    fun vmapWithVastAdGivesAdBreakAndQuartileEvents() {
        val adBreaks = parse(vmap(ad("a1", "1", mediaFile("video/mp4", "http://127.0.0.1/a1.mp4"))))

        assertEquals(1, adBreaks.size)
        val vmapBreak = adBreaks[0]
        assertEquals(
            listOf(TrackingEvent("http://127.0.0.1/break-start", TrackingEvent2.BREAK_START)),
            vmapBreak.trackingEvents
        )
        val ad = vmapBreak.ads.single()
        // assertEquals on lists makes the order count: error and impression first, then quartiles
        // in document order, then click.
        assertEquals(
            listOf(
                TrackingEvent("http://127.0.0.1/error/a1", TrackingEvent2.ADVERT_ERROR),
                TrackingEvent("http://127.0.0.1/impression/a1", TrackingEvent2.ADVERT_IMPRESSION),
                TrackingEvent("http://127.0.0.1/q1/a1", TrackingEvent2.FIRST_QUARTILE),
                TrackingEvent("http://127.0.0.1/mid/a1", TrackingEvent2.MID_POINT),
                TrackingEvent("http://127.0.0.1/q3/a1", TrackingEvent2.THIRD_QUARTILE),
                TrackingEvent("http://127.0.0.1/complete/a1", TrackingEvent2.COMPLETE),
                TrackingEvent("http://127.0.0.1/click/a1", TrackingEvent2.ADVERT_CLICK),
            ),
            ad.trackingEvents
        )

        // With no argument, the break converts as client-side insertion; the media test shows this
        // by dropping an ad that has no stream.
        val adBreak = vmapBreak.toAdBreak()
        assertEquals("mid-1", adBreak.identifier)
        // 00:01:30 gives 90_000 ms; the break total is the sum of its ads, here one 15 s ad.
        assertEquals(90_000L, adBreak.startTime)
        assertEquals(15_000L, adBreak.totalDuration)
        // Index 0 of 1; the mid-roll type comes from the break attributes.
        assertEquals(AdPodPosition(0, 1, AdBreakType.MidRoll), adBreak.positionWithinStream)
        val adData = adBreak.ads.single()
        assertEquals("a1", adData.identifier)
        assertEquals("Ad a1", adData.name)
        assertEquals("FreeWheel", adData.system)
        assertEquals(15_000L, adData.duration)
        assertEquals("http://127.0.0.1/a1.mp4", adData.streamUrl)
        assertEquals("video/mp4", adData.streamFormat)
        // clickUrl is the click-through URL, not the click-tracking URL, which is listed among the
        // tracking events instead.
        assertEquals("http://127.0.0.1/landing", adData.clickUrl)
        assertEquals(5L, adData.skipOffset)
        assertEquals("creative-a1", adData.creativeAdId)
        assertEquals("creative-ad-a1", adData.creativeId)
        assertEquals(AdStatus.Unwatched, adData.status)
        assertEquals(AdPodPosition(0, 1, AdBreakType.MidRoll), adData.positionWithinAdBreak)
        // The first ad of a break starts at offset 0.
        assertEquals(0L, adBreak.getAdOffset(adData))
    }

    @Test
    fun podPositionsMediaChoiceAndClientSideFilter() {
        val adBreaks = parse(
            vmap(
                ad("a1", "1", mediaFile("video/webm", "http://127.0.0.1/a1.webm") + mediaFile("video/mp4", "http://127.0.0.1/a1.mp4")),
                ad("a2", "2", mediaFile("video/webm", "http://127.0.0.1/a2.webm")),
                ad("a3", "3", ""),
            )
        )
        val vmapBreak = adBreaks.single()
        // The preferred format wins over list order, else the first file is taken.
        assertEquals(listOf("http://127.0.0.1/a1.mp4", "http://127.0.0.1/a2.webm", null), vmapBreak.ads.map { it.streamUrl })
        // Sequences 1, 2 and 3 give pod indexes 0, 1 and 2.
        assertEquals(listOf(0, 1, 2), vmapBreak.ads.map { it.positionWithinAdBreak?.index })
        // 3 × 15_000 = 45_000 ms; a3 counts toward the total even without a stream.
        assertEquals(45_000L, vmapBreak.totalDuration)

        // Client-side insertion drops the ad without a stream; server-side keeps it.
        val csai = vmapBreak.toAdBreak()
        assertEquals(listOf("a1", "a2"), csai.ads.map { it.identifier })
        // a2 starts after a1, so its offset is a1's 15_000 ms.
        assertEquals(15_000L, csai.getAdOffset(csai.ads[1]))
        val ssai = vmapBreak.toAdBreak(AdInsertionInfo(AdInsertionType.SSAI, AdSource.Freewheel))
        assertEquals(listOf("a1", "a2", "a3"), ssai.ads.map { it.identifier })
    }

    @Test
    fun malformedResponses() {
        val parser = FreewheelParserImpl(config)
        // Text that is not XML, and a document with another root element, are both rethrown.
        assertThrows(IllegalArgumentException::class.java) { parser.parseAds("<${d(5558)}><unclosed>", "mp4") }
        assertThrows(NoSuchElementException::class.java) { parser.parseAds("<other/>", "mp4") }
        // An ad without an id is left out; a break with an unknown type is skipped.
        val noId = vmap(ad("a1", "1", mediaFile("video/mp4", "http://127.0.0.1/a1.mp4")))
            .replace("${d(5572)}=\"a1\"", "")
        assertTrue(parse(noId).single().ads.isEmpty())
        // Changing only the break type value to "unknown" leaves no break at all.
        assertTrue(parse(noId.replace("${d(5563)}=\"${d(5565)}\"", "${d(5563)}=\"unknown\"")).isEmpty())
    }

    @Test
    fun anExternalEntityInAResponseReadsAsEmpty() {
        // A temporary file with known text; if it were read, the name would become "local file".
        val file = java.io.File.createTempFile("entity", ".txt").apply { writeText("local file"); deleteOnExit() }
        val document = "<!DOCTYPE vmap [<!ENTITY e SYSTEM \"${file.toURI()}\">]>" +
            vmap(ad("a1", "1", mediaFile("video/mp4", "http://127.0.0.1/a1.mp4"))).replace("Ad a1", "&e;")
        // The entity expands to "", so the ad name shows the file was never read.
        assertEquals("", parse(document).single().toAdBreak().ads.single().name)
    }

    @Test
    fun aLaterResponseGivesOnlyItsOwnOverlayAds() {
        // A break of another type, identified by its own attribute, with an empty nested overlay
        // element.
        fun overlay(id: String) = """
            <${d(5558)}>
              <${d(5562)} ${d(5563)}="${d(5566)}" ${d(5539)}="$id">
                <${d(5536)}><${d(5537)}><${d(5538)}></${d(5538)}></${d(5537)}></${d(5536)}>
              </${d(5562)}>
            </${d(5558)}>
        """
        val parser = FreewheelParserImpl(config)
        // The same parser is used twice, and the second result holds only ov-2, so overlay ads do
        // not pile up across calls.
        assertEquals(listOf("ov-1"), parser.parseAds(overlay("ov-1"), "mp4").second.map { it.adId })
        assertEquals(listOf("ov-2"), parser.parseAds(overlay("ov-2"), "mp4").second.map { it.adId })
    }
}
