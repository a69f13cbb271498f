/*
 * Supplies HLS playlist parsers to media3. Each HlsPlaylistParser is wrapped in HlsManifestParser,
 * which receives the event subscription manager, and then in FilteringManifestParser, which
 * receives the optional stream keys. Both overloads go through createLoaderFactory, so standalone
 * parsing and media playlist parsing get identical wrapping.
 */
package com.comcast.helio.source.hls

import androidx.media3.common.StreamKey
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser
import androidx.media3.exoplayer.offline.FilteringManifestParser
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.comcast.helio.subscription.EventSubscriptionManager

internal class HlsPlaylistParserFactory(
        private val eventSubscriptionManager: EventSubscriptionManager?,
        private val streamKeys: List<StreamKey>? = null
) : androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory {

    override fun createPlaylistParser(): ParsingLoadable.Parser<HlsPlaylist> {
        return createLoaderFactory(
            HlsPlaylistParser()
        )
    }

    /**
     * The multivariant playlist and any previous media playlist go to the parser, so it builds the
     * media playlist against them.
     */
    override fun createPlaylistParser(
            multivariantPlaylist: HlsMultivariantPlaylist,
            previousMediaPlaylist: HlsMediaPlaylist?
    ): ParsingLoadable.Parser<HlsPlaylist> {
        return createLoaderFactory(
            HlsPlaylistParser(
                multivariantPlaylist, previousMediaPlaylist
            )
        )
    }

    /**
     * When streamKeys is null, FilteringManifestParser returns each parsed manifest unfiltered.
     */
    private fun createLoaderFactory(parser: HlsPlaylistParser): ParsingLoadable.Parser<HlsPlaylist> {
        return FilteringManifestParser(
            HlsManifestParser(parser, eventSubscriptionManager), streamKeys
        )
    }
}
