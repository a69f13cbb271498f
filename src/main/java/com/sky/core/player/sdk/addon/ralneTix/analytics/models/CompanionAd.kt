/*
 * Holds a serializable companion ad with its sizing attributes, and turns it into a content link
 * for a given platform when its ad slot matches.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import com.sky.core.player.addon.common.metadata.ContentLink
import kotlinx.serialization.Serializable
import strings.StringDecoder

@Serializable
data class CompanionAd(
    val sequence: String? = null,
    val attributes: Attributes,
    val staticResource: String? = null,
    val iFrameResource: String? = null,
    val htmlResource: String? = null,
    val adParameters: String? = null,
    val altText: String? = null,
    val companionClickThrough: String? = null,
    val companionClickTracking: String? = null
) {
    /**
     * Width and height have no defaults, so deserializing attributes that lack either fails; all
     * other fields default to null.
     */
    @Serializable
    data class Attributes(
        val width: String,
        val height: String,
        val id: String? = null,
        val assetWidth: String? = null,
        val assetHeight: String? = null,
        val expandedWidth: String? = null,
        val expandedHeight: String? = null,
        val apiFramework: String? = null,
        val adSlotId: String? = null,
        val pxratio: String? = null,
        val renderingMode: String? = null
    )

    // Only the matching ad slot yields a link; one platform uses the static resource alone,
    // the others fall back from static to iframe to HTML resource.
    fun resolveResource(platformName: String): ContentLink? {
        /**
         * The check uses string equality, so the slot id must match exactly.
         */
        if (attributes.adSlotId != StringDecoder.decode(15668)) return null
        val url = when (platformName) {
            // On this platform a missing static resource yields null even when iframe or HTML
            // resources exist.
            StringDecoder.decode(15669) -> staticResource
            else -> staticResource ?: iFrameResource ?: htmlResource
        }
        /**
         * The link id falls back to a decoded default when attributes.id is null; a null url
         * returns null without building a link.
         */
        return url?.let { ContentLink(attributes.id ?: StringDecoder.decode(15670), it) }
    }
}
