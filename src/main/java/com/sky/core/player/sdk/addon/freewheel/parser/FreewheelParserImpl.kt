/*
 * Turns an ad-server XML response string into two result lists: linear ad breaks as VmapAdBreak
 * and overlay ads as VmapNonLinearAdData. parseAds parses the string through parseOrReport and
 * rethrows any failure. It then sends each break element, by its lowercased type attribute, to
 * parseAdBreak or parseOverlayBreak, and both append to lists held by the instance. Linear breaks
 * go down through parseVmapAds, parseCreatives, parseVideoClicks, parseMediaFile,
 * parseTrackingEvents and the nested ExtensionParser to fill an AdBreak/Ad/VastAd model, which is
 * then merged into the output objects. Every tag and attribute name is a StringDecoder lookup, and
 * the companion object registers the class with the decoder.
 */
package com.sky.core.player.sdk.addon.freewheel.parser

import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.metadata.AdExtension
import com.sky.core.player.addon.common.metadata.Ad
import com.sky.core.player.addon.common.metadata.AdBreak
import com.sky.core.player.addon.common.metadata.ClickThrough
import com.sky.core.player.addon.common.metadata.ClickTracking
import com.sky.core.player.addon.common.metadata.CompanionAd
import com.sky.core.player.addon.common.metadata.InteractiveFile
import com.sky.core.player.addon.common.metadata.LinearCreative
import com.sky.core.player.addon.common.metadata.MediaFile
import com.sky.core.player.addon.common.metadata.NameValuePair
import com.sky.core.player.addon.common.metadata.TrackingEvent
import com.sky.core.player.addon.common.metadata.TrackingEventType
import com.sky.core.player.addon.common.metadata.ValueWrapper
import com.sky.core.player.addon.common.metadata.VastAd
import com.sky.core.player.addon.common.metadata.VerificationDetails
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionCreative
import freewheel.data.VmapNonLinearAdData
import strings.StringDecoder
import util.xml.Xml

/**
 * deviceContext is read only for its deviceType, which parseVmapAds passes to
 * VastAdData.mergeRawAd.
 */
class FreewheelParserImpl(
    private val deviceContext: AddonConfig
) : AdResponseParser {
    /**
     * Gets one VmapAdBreak per linear break, in document order, and is the first list that
     * parseAds returns.
     */
    private val adBreaks: MutableList<VmapAdBreak> = mutableListOf()
    /**
     * Gets at most one entry per overlay break, and only when that break has the full nested
     * ad-data path.
     */
    private val overlayAds: MutableList<VmapNonLinearAdData> = mutableListOf()

    /**
     * Throws whatever parseOrReport reported, so input that is not XML or has the wrong root
     * element raises instead of returning empty lists. Break elements whose type attribute is
     * missing or unmatched are skipped, and a valid document with no break elements gives two
     * empty lists.
     */
    override fun parseAds(ads: String, preferredMediaType: String): Pair<List<VmapAdBreak>, List<VmapNonLinearAdData>> {
        // The returned Pair holds these same list instances, not copies, so this clear also
        // empties the lists a caller got from an earlier call.
        this.adBreaks.clear()
        this.overlayAds.clear()

        // The callbacks cannot return values, so the result and the error are captured in these
        // locals and checked after parseOrReport comes back.
        var adXml: Xml? = null
        var parseError: Exception? = null
        parseOrReport({ Xml(ads) },
                      { adXml = it },
                      { parseError = it })
        parseError?.let { throw it }

        // When the rethrow above did not fire, adXml was set by the success callback, so the
        // empty-list fallback only covers the null case the type system requires.
        val adBreakTags: Iterable<Xml> = adXml?.children(StringDecoder.decode(5562)) ?: listOf()

        adBreakTags.forEach {
            // Lowercasing both this attribute and the decoded constants makes the match
            // case-insensitive, so the attribute may arrive in any letter case.
            val breakType: String? = it.attribute(StringDecoder.decode(5563))?.lowercase()

            when {
                breakType == StringDecoder.decode(5565).lowercase() -> {
                    // The full tag list is passed so countValidLinearBreaks can count across every
                    // break; that count is recomputed for each linear break.
                    parseAdBreak(it, adBreakTags, preferredMediaType)
                }
                breakType == StringDecoder.decode(5566).lowercase() -> {
                    parseOverlayBreak(it)
                }
                else -> {
                    /* Nothing to parse */
                }
            }
        }

        return Pair(this.adBreaks, this.overlayAds)
    }

    /**
     * Produces one TrackingEvent per element, in input order, with the trimmed element text as its
     * URL; an empty iterable gives an empty list.
     */
    fun parseTrackingEvents(trackingEventsXml: Iterable<Xml>): List<TrackingEvent> {
        val events: MutableList<TrackingEvent> = mutableListOf()
        trackingEventsXml.forEach { eventXml ->
            events.add(TrackingEvent().apply {
                url = eventXml.text.trim()
                // eventType is assigned only when the attribute is present; otherwise the event
                // keeps whatever TrackingEvent sets by default.
                eventXml.attribute(StringDecoder.decode(5568))?.run { eventType = TrackingEventType.fromValue(this) }
            })
        }
        return events
    }

    /**
     * Adds the parsed ads to the caller's AdBreak, then converts every ad in that list into
     * VastAdData, including ads it already held. Ad elements without the id attribute are skipped.
     * For example, three ad elements with one lacking an id give two Ads, and each is merged with
     * a total count of 2.
     */
    fun parseVmapAds(adsXml: Iterable<Xml>, vmapRawAdBreak: AdBreak, preferredMediaType: String): List<VastAdData> {

        adsXml.forEach { adXml ->
            adXml.attribute(StringDecoder.decode(5572))?.run {
                vmapRawAdBreak.ads.add(Ad(this, null, vmapRawAdBreak.breakPosition).apply {
                    sequence = adXml.attribute(StringDecoder.decode(5573))
                    // inLine stays null when the ad has no such child, and no creatives or
                    // extensions are read for it.
                    inLine = adXml.child(StringDecoder.decode(5574))?.let { inLineXml ->
                        VastAd().apply {
                            system = inLineXml.child(StringDecoder.decode(5575))?.text?.trim()
                            title = inLineXml.child(StringDecoder.decode(5576))?.text?.trim()
                            inLineXml.children(StringDecoder.decode(5577)).forEach { errorList.add(it.text.trim()) }
                            inLineXml.children(StringDecoder.decode(5578)).forEach { impressionList.add(it.text.trim()) }

                            inLineXml.child(StringDecoder.decode(5579))?.children(StringDecoder.decode(5580))?.let { creativesXml ->
                                parseCreatives(creativesXml, this)
                            }

                            inLineXml.child(StringDecoder.decode(5581))?.children(StringDecoder.decode(5582))?.let { extensionsXml ->
                                parseExtensions(extensionsXml, this)
                            }
                        }
                    }
                })
            }
        }

        val results: MutableList<VastAdData> = mutableListOf()
        vmapRawAdBreak.ads.forEach { ad ->
            results.add(VastAdData(ad.id).mergeRawAd(ad, preferredMediaType, vmapRawAdBreak.ads.size, deviceContext.deviceType))
        }
        return results
    }

    /**
     * An element counts when its lowercased type attribute contains the decoded text anywhere, not
     * only when it equals it; a missing attribute yields null, and the comparison with true
     * rejects it.
     */
    private fun countValidLinearBreaks(adBreakTags: Iterable<Xml>): Int {
        return adBreakTags.count {
            val breakType: String? = it.attribute(StringDecoder.decode(5492))?.lowercase()
            breakType?.contains(StringDecoder.decode(5494)) == true
        }
    }

    /**
     * Returns null when the id attribute is missing, and parseCreatives then drops that companion.
     */
    private fun parseCompanion(companionXml: Xml): CompanionAd? {
        return companionXml.attribute(StringDecoder.decode(5495))?.let { id ->
            CompanionAd(id).apply {
                adSlotId = companionXml.attribute(StringDecoder.decode(5496))
                iFrameResource = companionXml.childText(StringDecoder.decode(5497))?.trim()
                staticResource = companionXml.childText(StringDecoder.decode(5498))?.trim()
            }
        }
    }

    /**
     * Each creative element yields one LinearCreative even if none of its child elements exist;
     * absent parts keep their defaults.
     */
    private fun parseCreatives(creativesXml: Iterable<Xml>, inLine: VastAd) {
        creativesXml.forEach { creativeXml ->
            inLine.creativeList.add(LinearCreative().apply {

                id = creativeXml.attribute(StringDecoder.decode(5499))
                creativeId = creativeXml.attribute(StringDecoder.decode(5500))
                // Inside run, unqualified attribute and child calls refer to this child element,
                // while duration, skipOffset and the lists resolve to the LinearCreative from
                // apply; that is why parseVideoClicks needs this@apply.
                creativeXml.child(StringDecoder.decode(5501))?.run {
                    duration = this.child(StringDecoder.decode(5502))?.text?.trim()
                    skipOffset = attribute(StringDecoder.decode(5503))
                    child(StringDecoder.decode(5504))?.children(StringDecoder.decode(5505))?.let { trackingEventsXml ->
                        with(trackingList) {
                            // Clearing first leaves the list holding only this element's events,
                            // whatever the creative started with.
                            clear()
                            addAll(parseTrackingEvents(trackingEventsXml))
                        }
                    }
                    child(StringDecoder.decode(5506))?.let { parseVideoClicks(it, this@apply) }
                    child(StringDecoder.decode(5507))?.children(StringDecoder.decode(5508))?.also { mediaFilesXml ->
                        mediaFilesXml.forEach { mediaFileXml ->
                            mediaFileList.add(parseMediaFile(mediaFileXml))
                        }
                    }
                }
                creativeXml.child(StringDecoder.decode(5509))?.children(StringDecoder.decode(5510))?.let { companionAdsXml ->
                    companionAdsXml.forEach {
                        parseCompanion(it)?.run {
                            companionAds.add(this)
                        }
                    }
                }
            })
        }
    }

    /**
     * ExtensionParser.parse returns null only for a null element, and these elements are non-null,
     * so each one adds an extension, a DefaultExtension when its type is not recognized.
     */
    private fun parseExtensions(
        extensionsXml: Iterable<Xml>,
        inLine: VastAd
    ) {
        val extensions = inLine.extensions
        extensionsXml.forEach { extensionXml ->
            ExtensionParser(extensionXml)
                .parse()?.let { extension ->
                    extensions.add(extension)
                }
        }
    }

    private fun parseAdBreak(breakTag: Xml, adBreakTags: Iterable<Xml>, preferredMediaType: String) {
        val rawAdBreak = AdBreak().apply {
            // The break type is set to a fixed decoded value here, not taken from the element,
            // because only linear breaks reach this method.
            breakId = breakTag.attribute(StringDecoder.decode(5511))
            breakType = StringDecoder.decode(5512).lowercase()
        }
        val parsedAdBreak = VmapAdBreak().apply {
            // timeOffset is assigned only when present, so the AdBreak default survives otherwise.
            breakTag.attribute(StringDecoder.decode(5514))?.let { rawAdBreak.timeOffset = it }

            breakTag.child(StringDecoder.decode(5515))?.also {
                rawAdBreak.sourceId = it.attribute(StringDecoder.decode(5516))
                // String.toBoolean gives true only for "true" in any case, so any other present
                // value sets false, while a missing attribute leaves the default.
                it.attribute(StringDecoder.decode(5517))?.run { rawAdBreak.allowMultipleAds = this.toBoolean() }
                it.attribute(StringDecoder.decode(5518))?.run { rawAdBreak.followRedirects = this.toBoolean() }

                it.child(StringDecoder.decode(5519))?.also { adSourceXml ->
                    adSourceXml.child(StringDecoder.decode(5520))?.children(StringDecoder.decode(5521))?.let { adsXml ->
                        ads = parseVmapAds(adsXml, rawAdBreak, preferredMediaType)
                    }
                }
            }
        }

        // The break's tracking events must be added before mergeRawAdBreak below, so the merge
        // sees them.
        breakTag.child(StringDecoder.decode(5522))?.children(StringDecoder.decode(5523))?.let { trackingEventsXml ->
            rawAdBreak.trackingList.addAll(parseTrackingEvents(trackingEventsXml))
        }

        // The merge runs only after every field of rawAdBreak has been filled, and it receives the
        // count of linear breaks in the whole response.
        parsedAdBreak.mergeRawAdBreak(rawAdBreak, countValidLinearBreaks(adBreakTags))

        adBreaks.add(parsedAdBreak)
    }

    /*
    Create a MediaFile object from a XML Element.
     */
    private fun parseMediaFile(mediaFileXml: Xml): MediaFile {
        // All values are kept as strings with no numeric parsing; each missing attribute leaves
        // its field null.
        return MediaFile().apply {
            content = mediaFileXml.attribute(StringDecoder.decode(5524))
            height = mediaFileXml.attribute(StringDecoder.decode(5525))
            width = mediaFileXml.attribute(StringDecoder.decode(5526))
            bitrate = mediaFileXml.attribute(StringDecoder.decode(5527))
            delivery = mediaFileXml.attribute(StringDecoder.decode(5528))
            mediaType = mediaFileXml.attribute(StringDecoder.decode(5529))
            url = mediaFileXml.text.trim()
        }
    }

    /*
    Create a companion ad object from a XML element.
     */
    private fun parseNonLinear(nonLinearXml: Xml): VmapCompanionCreative {
        // A missing child gives a fixed decoded id; contentType is read from the same child and is
        // null when it is absent.
        val adId: String = nonLinearXml.childText(StringDecoder.decode(5530))?.trim() ?: StringDecoder.decode(5531)
        val contentType: String? = nonLinearXml.child(StringDecoder.decode(5530))?.attribute(StringDecoder.decode(5532))
        // toIntOrNull turns a non-numeric value such as "300px" into null instead of throwing.
        val width: Int? = nonLinearXml.attribute(StringDecoder.decode(5533))?.toIntOrNull()
        val height: Int? = nonLinearXml.attribute(StringDecoder.decode(5534))?.toIntOrNull()
        val clickThrough: String? = nonLinearXml.childText(StringDecoder.decode(5535))?.trim()

        return VmapCompanionCreative(adId, contentType, width, height, clickThrough)
    }

    private fun parseOverlayBreak(breakTag: Xml) {
        // Nothing is added unless all three nested children exist, so a partly formed overlay
        // break leaves overlayAds unchanged.
        breakTag.child(StringDecoder.decode(5536))
            ?.child(StringDecoder.decode(5537))
            ?.child(StringDecoder.decode(5538))
            ?.also { adDataTag ->
                val defaultAdId = StringDecoder.decode(5540)
                overlayAds.add(VmapNonLinearAdData().apply {
                    // This id is provisional: if the nonLinear tag exists, the next assignment
                    // replaces it, and a missing attribute there falls back to the default even
                    // when the break had its own id.
                    adId = breakTag.attribute(StringDecoder.decode(5539)) ?: defaultAdId
                    breakTag.child(StringDecoder.decode(5541))?.children(StringDecoder.decode(5542))?.let { trackingEventsXml ->
                        trackingEvents.addAll(parseTrackingEvents(trackingEventsXml))
                    }

                    adDataTag.child(StringDecoder.decode(5543))?.also { nonLinearTag ->
                        adId = nonLinearTag.attribute(StringDecoder.decode(5544)) ?: defaultAdId
                        nonLinearTag.child(StringDecoder.decode(5545))?.also { ad ->
                            trackingEvents.run {
                                parseTrackingEvents(ad.children(StringDecoder.decode(5546))).let {
                                    for(event in it)
                                        // Every event parsed here is forced to ADVERT_IMPRESSION,
                                        // replacing whatever type its attribute gave.
                                        event.eventType = TrackingEventType.ADVERT_IMPRESSION

                                    addAll(it)
                                }
                            }

                            ad.child(StringDecoder.decode(5547))
                            ?.child(StringDecoder.decode(5548))
                            ?.child(StringDecoder.decode(5549))
                            ?.also { nonLinearAdsXml ->
                                nonLinearAdsXml.child(StringDecoder.decode(5550))
                                ?.children(StringDecoder.decode(5551))
                                ?.let { events ->
                                    trackingEvents.addAll(parseTrackingEvents(events))
                                }
                                // name and system are set only when the deeper three-level path
                                // exists, so otherwise they keep their defaults even though
                                // impression events were added.
                                name = ad.childText(StringDecoder.decode(5552))?.trim()
                                system = ad.childText(StringDecoder.decode(5553))?.trim()

                                // Each child element becomes one VmapCompanionCreative, in order,
                                // and parseNonLinear never returns null.
                                creatives.addAll(nonLinearAdsXml.children(StringDecoder.decode(5554))
                                    .map { companionXml ->
                                        parseNonLinear(companionXml)
                                    })
                            }
                        }
                    }
                })
            }
    }

    /**
     * A later call replaces clickThrough, while click-tracking entries are appended to the
     * existing list.
     */
    private fun parseVideoClicks(videoClick: Xml, creative: LinearCreative) {
        videoClick.child(StringDecoder.decode(5555))?.let { clickThrough ->
            creative.clickThrough = ClickThrough().apply {
                id = clickThrough.attribute(StringDecoder.decode(5556))
                url = clickThrough.text.trim()
            }
        }
        videoClick.children(StringDecoder.decode(5557)).forEach {
            creative.clickTrackingList.add(ClickTracking().apply {
                // Uses the same decoded attribute key as the clickThrough id above.
                id = it.attribute(StringDecoder.decode(5556))
                url = it.text.trim()
            })
        }
    }

    // Builds the document and checks its root element; any failure goes to the error callback
    private fun parseOrReport(
        block: () -> Xml,
        success: (Xml) -> Unit,
        error: (Exception) -> Unit
    ) {
        try {
            val result = block()

            // A well-formed document whose root name does not match fails the same way as a parse
            // error, through the catch below.
            if(result.name != StringDecoder.decode(5558))
                throw NoSuchElementException(StringDecoder.decode(5559))

            success(result)
        } catch (exception: Exception) {
            error(exception)
        }
    }

    /**
     * Builds one AdExtension from an extension element, picking the concrete subtype by its type
     * attribute.
     */
    class ExtensionParser(private val xml: Xml?) {
        private fun parseEventList(trackingEvents: Xml?): List<TrackingEvent> {
            val events = mutableListOf<TrackingEvent>()
            trackingEvents?.children(StringDecoder.decode(7878))?.forEach {
                val eventType = it.attribute(StringDecoder.decode(7879))
                val url = it.text.trim()
                // A missing type attribute is replaced by a fixed decoded value before fromValue,
                // whereas parseTrackingEvents leaves the type unset.
                events.add(TrackingEvent(url, TrackingEventType.fromValue(eventType ?: StringDecoder.decode(7880))))
            }
            return events
        }

        private fun parseJsResource(jsResource: Xml?): InteractiveFile? {
            var interactiveFile: InteractiveFile? = null
            // Returns null when the element is absent, so the verification's javaScriptResource
            // stays null.
            if (null != jsResource) {
                interactiveFile = InteractiveFile()
                interactiveFile.jsUrl = jsResource.text.trim()
                interactiveFile.apiFramework = jsResource.attribute(StringDecoder.decode(7874))
                interactiveFile.browserOptional = jsResource.attribute(StringDecoder.decode(7875))
            }
            return interactiveFile
        }

        private fun parseAdExtension(extensionXml: Xml, extension: AdExtension.VerificationExtension) {
            extensionXml.child(StringDecoder.decode(7865))?.also { verifications ->
                verifications.children(StringDecoder.decode(7866)).forEach { verificationXml ->
                    val parsedVerification = VerificationDetails().apply {
                        vendor = verificationXml.attribute(StringDecoder.decode(7867))
                        javaScriptResource = parseJsResource(
                            verificationXml.child(StringDecoder.decode(7868)))
                        // A missing child yields an empty list, not null.
                        trackingEvents = parseEventList(verificationXml.child(StringDecoder.decode(7869)))
                        verificationParams = verificationXml.childText(StringDecoder.decode(7870))?.trim()
                    }
                    extension.verificationList.add(parsedVerification)
                }
            }
        }

        private fun parseKeyValues(extensionXml: Xml, extension: AdExtension.CreativeParameterExtension) {
            extensionXml.child(StringDecoder.decode(7871))?.also { creativeParameters ->
                val allParameters = creativeParameters.children(StringDecoder.decode(7872))

                allParameters.forEach { creativeParameter ->
                    val parsedParam = NameValuePair(
                        creativeParameter.attribute(StringDecoder.decode(7873)),
                        creativeParameter.text.trim()
                    )

                    extension.creativeParameterList.add(parsedParam)
                }
            }
        }

        private fun parseVersionExtension(extensionXml: Xml, extension: AdExtension.CreativeParameterExtension) {
            extensionXml.child(StringDecoder.decode(7876))?.also { da ->
                val parsedParam = da.child(StringDecoder.decode(7877))?.text?.trim()

                // A ValueWrapper is set whenever the outer child exists, wrapping null if the
                // inner child is missing; without the outer child the field is left as it was.
                extension.marketUnifiedAdIdParameter = ValueWrapper(parsedParam)
            }
        }

        /**
         * Returns null only when constructed with a null element; an unmatched or missing type
         * attribute yields a DefaultExtension with no content.
         */
        fun parse(): AdExtension? {
            return xml?.run {
                // xml here is the non-null property, the same element as this inside run.
                val extensionType: String? = xml.attribute(StringDecoder.decode(7881))
                when {
                    extensionType == StringDecoder.decode(7882) -> {
                        val extension = AdExtension.CreativeParameterExtension()
                        parseKeyValues(this, extension)
                        parseVersionExtension(this, extension)
                        extension
                    }
                    extensionType == StringDecoder.decode(7883) -> {
                        val extension = AdExtension.VerificationExtension()
                        parseAdExtension(this, extension)
                        extension
                    }
                    else -> {
                        AdExtension.DefaultExtension()
                    }
                }
            }
        }
    }

    companion object {
        init {
            // Runs once when the class is initialized, before any instance method can call
            // StringDecoder.decode.
            StringDecoder.register(FreewheelParserImpl::class.java, 152)
        }
    }
}
