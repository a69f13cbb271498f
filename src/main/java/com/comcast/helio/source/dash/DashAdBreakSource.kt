/*
 * Describes a DASH ad break as a manifest source whose manifest and manifestUrl both yield the
 * stream URL string, carrying adBreakId and ad alongside it.
 */
package com.comcast.helio.source.dash

import app.stream.ManifestSource
import com.comcast.helio.ads.Ad
import strings.StringDecoder

data class DashAdBreakSource @JvmOverloads constructor(
        private val streamUrl: String,
        val guid: String = StringDecoder.decode(26808),
        val adBreakId: String,
        val ad: Ad
) : ManifestSource {
    val originalManifestUrl: String = streamUrl

    override val manifest: Any get() = originalManifestUrl

    override val manifestUrl: String get() = streamUrl
}
