/*
 * Collects one linear creative's data: ids, duration and skip offset as raw strings, plus its
 * tracking events, click-through, click trackers, media files and companion ads.
 */
package com.sky.core.player.addon.common.metadata

import strings.StringDecoder

data class LinearCreative(
    var id: String? = null,
    var creativeId: String? = null,
    var duration: String? = null,
    var trackingList: MutableList<TrackingEvent> = ArrayList(),
    var clickThrough: ClickThrough? = null,
    val clickTrackingList: MutableList<ClickTracking> = ArrayList(),
    val mediaFileList: MutableList<MediaFile> = ArrayList(),
    val companionAds: MutableList<CompanionAd> = ArrayList(),
    var skipOffset: String? = null,
) {
    /**
     * Each list and the click-through appear in their own toString form, so the result nests every
     * element's text.
     */
    override fun toString(): String {
        return StringDecoder.decode(14782) + id +
            StringDecoder.decode(14783) + creativeId +
            StringDecoder.decode(14784) + duration +
            StringDecoder.decode(14785) + trackingList +
            StringDecoder.decode(14786) + clickThrough +
            StringDecoder.decode(14787) + clickTrackingList +
            StringDecoder.decode(14788) + mediaFileList +
            StringDecoder.decode(14789) + companionAds +
            StringDecoder.decode(14790) + skipOffset + ")"
    }
}
