package com.comcast.helio.ads

import android.net.Uri
import androidx.media3.common.AdPlaybackState

/**
 * Maps each ad group of this [AdPlaybackState] to its `t` value, one entry per ad group.
 */
fun AdPlaybackState.toDurationsUs(): LongArray {
    val durations = LongArray(adGroupCount)
    for (index in 0 until adGroupCount) {
        durations[index] = getAdGroup(index).timeUs
    }
    return durations
}

/**
 * Converts a List of [AdBreak] into an [AdPlaybackState].
 */
internal fun List<AdBreak>.toAdPlaybackState(adsId: Any): AdPlaybackState {
    // Group times come from nonZeroStartTimeUs, in list order. For example, breaks at 0 and
    // 30_000_000 give group times 1 and 30_000_000.
    var adPlaybackState = AdPlaybackState(adsId, *this.map { it.nonZeroStartTimeUs }.toLongArray())
    // Each break gets one array, indexed like its ads, and all of them are applied together at the
    // end.
    val durations: Array<LongArray> = Array(this.size) { longArrayOf() }
    for ((adBreakIndex, adBreak) in this.withIndex()) {
        val playbackUrls: List<Ad> = adBreak.ads
        val ltmp = LongArray(playbackUrls.size)
        adPlaybackState = adPlaybackState.withAdCount(adBreakIndex, playbackUrls.size)
        for ((adIndex, ad) in playbackUrls.withIndex()) {
            adPlaybackState = adPlaybackState.withAvailableAdUri(adBreakIndex, adIndex, Uri.parse(ad.playbackUrl))
            ltmp[adIndex] = ad.durationUs
        }
        durations[adBreakIndex] = ltmp
    }
    return adPlaybackState.withAdDurationsUs(durations)
}

/**
 * Determines the [StreamType] of a URL from the ending of its first part.
 */
fun parseStreamType(url: String): StreamType {
    // Only the text before the first separator is tested. split always returns at least one
    // element, so first() cannot throw.
    val extractedURL = url.split(cl.i_2.a(12703)).first()
    return when {
        extractedURL.endsWith(cl.i_2.a(12704)) -> StreamType.DASH
        // Two different endings both map to HLS.
        extractedURL.endsWith(cl.i_2.a(12705)) -> StreamType.HLS
        extractedURL.endsWith(cl.i_2.a(12706)) -> StreamType.HLS
        else -> StreamType.UNSUPPORTED
    }
}
