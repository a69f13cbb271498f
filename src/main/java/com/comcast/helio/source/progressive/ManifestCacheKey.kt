/*
 * Wraps a manifest URL as a ManifestSource whose manifest is that same string; data-class equality
 * compares manifestUrl and guid.
 */
package com.comcast.helio.source.progressive

import app.stream.ManifestSource
import strings.StringDecoder

internal data class ManifestCacheKey @JvmOverloads constructor(override val manifestUrl: String,
                                                               val guid: String = StringDecoder.lookup(2375)
    ):
    ManifestSource {
    override val manifest: Any get() = cacheKey
    val cacheKey = manifestUrl
}
