/*
 * Wraps a DASH manifest URL as a manifest source. streamUrl and manifest both return that same
 * URL, and guid defaults to a decoded string.
 */
package com.comcast.helio.source.dash

import app.stream.ManifestSource
import strings.StringDecoder

data class DashManifestRequest @JvmOverloads constructor(
    override val manifestUrl: String,
    val guid: String = StringDecoder.decode(26421)
) : ManifestSource {

    val streamUrl: String = manifestUrl

    override val manifest: Any get() = streamUrl

}
