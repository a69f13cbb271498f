/*
 * Models a playback stream as one of four variants, chosen from the playback type and, for
 * live-like types, from how the URL's encoded path ends. The companion factory builds the variant.
 * Each variant then fixes whether it is seekable and which DVR window it covers. Its resolveUrl
 * rewrites the URL for another window by swapping one marker substring for another. Every
 * variant's toString builds a label from a base text and an optional DVR text, then appends a
 * codec and colour-space label that only H265 streams get.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.ColorSpace
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.VideoCodec
import io.ktor.http.Url

/**
 * Subclasses either take windowDuration as a constructor value or fix it: VodSpec always reports
 * FullEvent and LiveSource always reports Unknown, and both report isSeekable false.
 */
sealed class StreamSpec {
    abstract val url: String
    abstract val windowDuration: WindowDuration
    abstract val vcodec: VideoCodec
    abstract val colorSpace: ColorSpace
    abstract val isInfiniteDvrWindow: Boolean
    abstract val isSeekable: Boolean

    /**
     * Returns null for every codec but H265, so only H265 streams get a label. For H265 it joins
     * the codec part with a part chosen by colorSpace; the else branch covers Unknown and any
     * other ColorSpace value. The colour-space part is computed even when it is then discarded.
     */
    private fun hdrCodecLabel(): String? {
        val hdr = when (colorSpace) {
            ColorSpace.HDR10 -> cl.i_2.a(31627)
            ColorSpace.HDR10Plus -> cl.i_2.a(31626)
            ColorSpace.DolbyVision -> cl.i_2.a(31625)
            ColorSpace.SDR -> cl.i_2.a(31624)
            else -> cl.i_2.a(31623)
        }
        return when (vcodec) {
            VideoCodec.H265 -> cl.i_2.a(31628) + hdr
            else -> null
        }
    }

    /**
     * A member extension, so it can only be called where a StreamSpec receiver is in scope, as in
     * the subclasses' toString. With vcodec H265 and colorSpace HDR10, "X" becomes "X", one space,
     * then the a(31628) and a(31627) strings joined. Without H265 the text comes back as is.
     */
    fun String.withHdrLabel(): String = hdrCodecLabel()?.let { "$this $it" } ?: this

    // Returns the url rewritten for the requested DVR window duration
    abstract fun resolveUrl(convertToDuration: WindowDuration): String

    /**
     * Recomputed on each read from isInfiniteDvrWindow. When it is non-null, the two timeshift
     * variants' toString uses it in place of their per-duration text.
     */
    val dvrLabel: String?
        get() = if (isInfiniteDvrWindow) cl.i_2.a(31630) else null

    data class VodSpec(
        override val url: String,
        override val vcodec: VideoCodec,
        override val colorSpace: ColorSpace,
        override val isInfiniteDvrWindow: Boolean
    ) : StreamSpec() {

        override val windowDuration = WindowDuration.FullEvent
        override val isSeekable = false

        /**
         * Returns the url untouched for every requested window, so a VOD spec's URL is never
         * rewritten.
         */
        override fun resolveUrl(convertToDuration: WindowDuration): String = url

        override fun toString(): String = cl.i_2.a(14928).withHdrLabel()

        companion object VodSpecCompanion
    }

    /**
     * Its windowDuration records which marker the stored url currently holds, and resolveUrl
     * relies on that to know which substring to replace.
     */
    data class TimeshiftEnabled(
        override val url: String,
        override val windowDuration: WindowDuration,
        override val vcodec: VideoCodec,
        override val colorSpace: ColorSpace,
        override val isInfiniteDvrWindow: Boolean
    ) : StreamSpec() {

        override val isSeekable = true

        /**
         * Picks the current marker from windowDuration and swaps it for the target's marker with
         * String.replace. That call replaces every occurrence and returns the url unchanged when
         * the marker is absent. For example, window TwoHours with target FullEvent gives
         * url.replace(replace2Hr, replaceFull). The result is not stored, so repeated calls always
         * start from the constructed url.
         */
        override fun resolveUrl(convertToDuration: WindowDuration): String {
            val replace2Min = cl.i_2.a(13246)
            val replace2Hr = cl.i_2.a(13247)
            val replace4Hr = cl.i_2.a(13248)
            val replaceFull = cl.i_2.a(13249)
            // The outer when has no else, so a new WindowDuration constant will not compile until
            // it is handled here. Same-window and Unknown targets fall to the branches that return
            // url as is.
            return when (windowDuration) {
                WindowDuration.TwoMinutes -> when (convertToDuration) {
                    WindowDuration.TwoMinutes -> url
                    WindowDuration.TwoHours -> url.replace(replace2Min, replace2Hr)
                    WindowDuration.FourHours -> url.replace(replace2Min, replace4Hr)
                    WindowDuration.FullEvent -> url.replace(replace2Min, replaceFull)
                    else -> url
                }

                WindowDuration.TwoHours -> when (convertToDuration) {
                    WindowDuration.TwoMinutes -> url.replace(replace2Hr, replace2Min)
                    WindowDuration.TwoHours -> url
                    WindowDuration.FourHours -> url.replace(replace2Hr, replace4Hr)
                    WindowDuration.FullEvent -> url.replace(replace2Hr, replaceFull)
                    else -> url
                }

                WindowDuration.FourHours -> when (convertToDuration) {
                    WindowDuration.TwoMinutes -> url.replace(replace4Hr, replace2Min)
                    WindowDuration.TwoHours -> url.replace(replace4Hr, replace2Hr)
                    WindowDuration.FourHours -> url
                    WindowDuration.FullEvent -> url.replace(replace4Hr, replaceFull)
                    else -> url
                }

                WindowDuration.FullEvent -> when (convertToDuration) {
                    WindowDuration.TwoMinutes -> url.replace(replaceFull, replace2Min)
                    WindowDuration.TwoHours -> url.replace(replaceFull, replace2Hr)
                    WindowDuration.FourHours -> url.replace(replaceFull, replace4Hr)
                    WindowDuration.FullEvent -> url
                    else -> url
                }

                WindowDuration.Unknown -> url
            }
        }

        /**
         * Builds the prefix plus either dvrLabel or a per-duration text. Unknown uses a separate
         * text with no prefix and ignores dvrLabel. In every case withHdrLabel then appends the
         * H265 label.
         */
        override fun toString(): String {
            val prefix = cl.i_2.a(13254)
            return when (windowDuration) {
                WindowDuration.TwoMinutes -> prefix + (dvrLabel ?: cl.i_2.a(13259))
                WindowDuration.TwoHours -> prefix + (dvrLabel ?: cl.i_2.a(13257))
                WindowDuration.FourHours -> prefix + (dvrLabel ?: cl.i_2.a(13256))
                WindowDuration.FullEvent -> prefix + (dvrLabel ?: cl.i_2.a(13255))
                WindowDuration.Unknown -> cl.i_2.a(13258)
            }.withHdrLabel()
        }

        companion object DvrLiveSpecCompanion
    }

    data class TimeshiftDisabled(
        override val url: String,
        override val windowDuration: WindowDuration,
        override val vcodec: VideoCodec,
        override val colorSpace: ColorSpace,
        override val isInfiniteDvrWindow: Boolean
    ) : StreamSpec() {

        override val isSeekable = true

        /**
         * Uses only three markers and has no four-hour marker. From TwoMinutes, a FourHours target
         * gets the two-hour marker; from TwoHours or FullEvent it leaves the url unchanged. Every
         * inner when lists all five constants, so none needs an else.
         */
        override fun resolveUrl(convertToDuration: WindowDuration): String {
            val replace2Min = cl.i_2.a(13272)
            val replace2Hr = cl.i_2.a(13273)
            val replaceFull = cl.i_2.a(13274)
            return when (windowDuration) {
                WindowDuration.TwoMinutes -> when (convertToDuration) {
                    WindowDuration.TwoMinutes -> url
                    WindowDuration.Unknown -> url
                    WindowDuration.TwoHours, WindowDuration.FourHours -> url.replace(replace2Min, replace2Hr)
                    WindowDuration.FullEvent -> url.replace(replace2Min, replaceFull)
                }

                WindowDuration.TwoHours -> when (convertToDuration) {
                    WindowDuration.TwoMinutes -> url.replace(replace2Hr, replace2Min)
                    WindowDuration.Unknown, WindowDuration.TwoHours, WindowDuration.FourHours -> url
                    WindowDuration.FullEvent -> url.replace(replace2Hr, replaceFull)
                }

                // A spec whose window is FourHours returns its url for every target.
                WindowDuration.FourHours -> url

                WindowDuration.FullEvent -> when (convertToDuration) {
                    WindowDuration.TwoMinutes -> url.replace(replaceFull, replace2Min)
                    WindowDuration.Unknown, WindowDuration.FourHours, WindowDuration.FullEvent -> url
                    WindowDuration.TwoHours -> url.replace(replaceFull, replace2Hr)
                }

                WindowDuration.Unknown -> url
            }
        }

        /**
         * Same shape as TimeshiftEnabled.toString, but with its own prefix and per-duration texts.
         */
        override fun toString(): String {
            val prefix = cl.i_2.a(13279)
            return when (windowDuration) {
                WindowDuration.TwoMinutes -> prefix + (dvrLabel ?: cl.i_2.a(13284))
                WindowDuration.TwoHours -> prefix + (dvrLabel ?: cl.i_2.a(13282))
                WindowDuration.FourHours -> prefix + (dvrLabel ?: cl.i_2.a(13281))
                WindowDuration.FullEvent -> prefix + (dvrLabel ?: cl.i_2.a(13280))
                WindowDuration.Unknown -> cl.i_2.a(13283)
            }.withHdrLabel()
        }

        companion object ReplayLiveSpecCompanion
    }

    data class LiveSource(
        override val url: String,
        override val vcodec: VideoCodec,
        override val colorSpace: ColorSpace,
        override val isInfiniteDvrWindow: Boolean
    ) : StreamSpec() {

        /**
         * The factory's fallback for live-like paths that match none of the known endings, so its
         * window is Unknown and resolveUrl hands back the url as given.
         */
        override val windowDuration = WindowDuration.Unknown
        override val isSeekable = false

        override fun resolveUrl(convertToDuration: WindowDuration): String = url

        override fun toString(): String = cl.i_2.a(13239).withHdrLabel()
    }

    /**
     * Unknown as a target makes every variant's resolveUrl return the url unchanged.
     */
    enum class WindowDuration {
        TwoMinutes,
        TwoHours,
        FourHours,
        FullEvent,
        Unknown
    }

    // ================//  Factory companion  //=============//

    companion object StreamSpecFactory {
        /** The factory itself, as callers reach it: StreamSpec.factory.create(...). */
        val factory: StreamSpecFactory
            get() = this

        /**
         * The when is an expression with no else, so it must cover every CommonPlaybackType; a new
         * playback type will not compile until it joins one of the two groups. VOD-like types
         * never have their URL parsed. The defaults of Unknown codec and colour space give no HDR
         * label.
         */
        fun create(
            url: String,
            playbackType: CommonPlaybackType,
            vcodec: VideoCodec = VideoCodec.Unknown,
            colorSpace: ColorSpace = ColorSpace.Unknown,
            isInfiniteDvrWindow: Boolean = false
        ): StreamSpec = when (playbackType) {
            CommonPlaybackType.Vod,
            CommonPlaybackType.VodStb,
            CommonPlaybackType.Preview,
            CommonPlaybackType.Download,
            CommonPlaybackType.Clip -> VodSpec(
                url = url,
                vcodec = vcodec,
                colorSpace = colorSpace,
                isInfiniteDvrWindow = isInfiniteDvrWindow
            )

            CommonPlaybackType.FullEventReplay,
            CommonPlaybackType.SingleLiveEvent,
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb -> {
                // Matching looks only at the encoded path, so the query string does not affect
                // which variant is chosen.
                val encodedPath = Url(url).encodedPath
                // Endings are tested in order and the first match wins. If one ending is also a
                // suffix of another, the earlier branch takes it, so reordering these branches can
                // change the result.
                when {
                    // These three endings give TimeshiftDisabled with a fixed window of
                    // TwoMinutes, TwoHours or FullEvent; the factory never builds one with
                    // FourHours.
                    encodedPath.endsWith(cl.i_2.a(14876)) -> TimeshiftDisabled(
                        url = url,
                        windowDuration = WindowDuration.TwoMinutes,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )

                    encodedPath.endsWith(cl.i_2.a(14877)) -> TimeshiftDisabled(
                        url = url,
                        windowDuration = WindowDuration.TwoHours,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )

                    encodedPath.endsWith(cl.i_2.a(14878)) -> TimeshiftDisabled(
                        url = url,
                        windowDuration = WindowDuration.FullEvent,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )

                    // Paths with this ending go to timeshiftSpec, which tests further endings to
                    // pick the window.
                    encodedPath.endsWith(cl.i_2.a(14879)) -> timeshiftSpec(
                        encodedPath, url, vcodec, colorSpace, isInfiniteDvrWindow
                    )

                    // Here the stored url is rewritten before construction. Every a(14880) becomes
                    // a(14879) and every a(14881) becomes a(14882), across the whole url and not
                    // just the path. The window is set to TwoMinutes without the timeshiftSpec
                    // checks, and later resolveUrl calls work on this rewritten url.
                    encodedPath.endsWith(cl.i_2.a(14880)) -> TimeshiftEnabled(
                        url = url.replace(cl.i_2.a(14880), cl.i_2.a(14879))
                            .replace(cl.i_2.a(14881), cl.i_2.a(14882)),
                        windowDuration = WindowDuration.TwoMinutes,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )

                    else -> LiveSource(
                        url = url,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )
                }
            }
        }

        /**
         * Tests four endings in order and maps them to TwoMinutes, TwoHours, FourHours and
         * FullEvent. This is the only path by which the factory builds a FourHours
         * TimeshiftEnabled. Only the path is tested; the full url is stored unchanged.
         */
        private fun timeshiftSpec(
            path: String,
            url: String,
            vcodec: VideoCodec,
            colorSpace: ColorSpace,
            isInfiniteDvrWindow: Boolean
        ): StreamSpec {
            val xx =
                if (path.endsWith(cl.i_2.a(14868))) {
                    TimeshiftEnabled(
                        url = url,
                        windowDuration = WindowDuration.TwoMinutes,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )
                } else if (path.endsWith(cl.i_2.a(14869))) {
                    TimeshiftEnabled(
                        url = url,
                        windowDuration = WindowDuration.TwoHours,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )
                } else if (path.endsWith(cl.i_2.a(14870))) {
                    TimeshiftEnabled(
                        url = url,
                        windowDuration = WindowDuration.FourHours,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )
                } else if (path.endsWith(cl.i_2.a(14871))) {
                    TimeshiftEnabled(
                        url = url,
                        windowDuration = WindowDuration.FullEvent,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )
                } else {
                    // Reached when the path matched the factory's a(14879) ending but none of the
                    // four window endings, so the stream becomes a non-seekable LiveSource.
                    LiveSource(
                        url = url,
                        vcodec = vcodec,
                        colorSpace = colorSpace,
                        isInfiniteDvrWindow = isInfiniteDvrWindow
                    )
                }
            return xx
        }
    }
}
