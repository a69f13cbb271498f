/*
 * Wraps a playlist URL as a ManifestSource, using that URL as both the cache key and the manifest,
 * and exposes a guid.
 */
package com.comcast.helio.source.smoothstreaming

import cl.i_2
import app.stream.ManifestSource

class SmoothStreamingCacheKey @JvmOverloads constructor(private val playlistUrl : String, private val guid : String = i_2.a(4749)) : ManifestSource {
    val cacheKey: String = playlistUrl

    override val manifest: Any get() = cacheKey

    override val manifestUrl: String get() = playlistUrl

    fun getId(): String {
        return guid
    }
}
