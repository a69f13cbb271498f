package com.comcast.helio.source.progressive

import app.stream.ManifestSource
import strings.StringDecoder

internal data class ManifestCacheKey @JvmOverloads constructor(private val manifestUrl: String,
                                                               override val guid: String = StringDecoder.lookup(2375)
    ):
    ManifestSource {
    /**
     * The manifest URL itself serves as the cache key.
     */
    override fun getManifest(): Any = cacheKey
    val cacheKey = manifestUrl
}
