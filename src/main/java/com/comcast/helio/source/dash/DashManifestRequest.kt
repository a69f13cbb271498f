package com.comcast.helio.source.dash

import app.stream.ManifestSource
import strings.StringDecoder

data class DashManifestRequest @JvmOverloads constructor(
    private val manifestUrl: String,
    override val guid: String = StringDecoder.decode(26421)
) : ManifestSource {

    /**
     * streamUrl is fixed to manifestUrl at construction.
     */
    override val streamUrl: String = manifestUrl

}
