/*
 * Wraps an HLS playlist URL as a manifest source whose manifest and manifestUrl both return that
 * same URL string.
 */
package com.comcast.helio.source.hls

import app.stream.ManifestSource
import strings.StringDecoder

class HlsAdBreakSource @JvmOverloads constructor(
    private val playlistUrl: String,
    private val guid: String = StringDecoder.decode(15345)
) : ManifestSource {
    val resolvedPlaylistUrl: String = playlistUrl

    override val manifest: Any get() = resolvedPlaylistUrl

    override val manifestUrl: String get() = resolvedPlaylistUrl
}
