/*
 * Holds helpers that classify player exceptions by hasCauseOfType checks, map caption types and
 * manifest format names, and test ad breaks for pre-roll type or watched ads. The public error
 * wrappers delegate to private extensions, so callers pass a plain Exception.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdWatchState
import android.media.MediaCodec
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import app.download.PlaybackConfig
import app.error.DetailedException
import app.error.SimpleException
import app.error.findCauseMessage
import app.error.hasCauseOfType
import app.track.CaptionFormat
import cl.decodeString
import com.comcast.helio.api.player.MemoryExhaustedException
import com.sky.core.player.sdk.common.CaptionType
import errors.EmptyInputException

fun isPlaybackError(error: Exception): Boolean =
    error.isFatalPlayerError()

fun isSourceError(error: Exception): Boolean =
    error.isMediaSourceError()

/**
 * Only WEBVTT and CEA map to a format, and any other type or null gives null.
 */
fun CaptionType?.toCaptionFormat(): CaptionFormat? =
    when (this) {
        CaptionType.WEBVTT -> CaptionFormat.WebVTT
        CaptionType.CEA -> CaptionFormat.CEA
        else -> null
    }

/**
 * A null break or a missing position yields false, since null never equals PreRoll.
 */
fun AdBreakData?.isPreRollAdBreak(): Boolean =
    this?.positionWithinStream?.type == AdBreakType.PreRoll

/**
 * The comparison with true turns a null break or a null ads list into false.
 */
fun AdBreakData?.hasWatchedItem(): Boolean =
    this?.ads?.any { it.status == AdWatchState.Watched } == true

private fun Exception.isFatalPlayerError(): Boolean {
    // MediaCodecVideoDecoderException counts only when its message also matches decodeString(3490); the other types count on
    // presence alone.
    return (hasCauseOfType(MediaCodecVideoDecoderException::class.java) && findCauseMessage(MediaCodecVideoDecoderException::class.java).contains(decodeString(3490))) ||
        hasCauseOfType(DrmSession.DrmSessionException::class.java) ||
        hasCauseOfType(MediaCodec.CryptoException::class.java) ||
        hasCauseOfType(IllegalArgumentException::class.java) ||
        hasCauseOfType(IllegalStateException::class.java) ||
        hasCauseOfType(EmptyInputException::class.java) ||
        hasCauseOfType(SimpleException::class.java) ||
        hasCauseOfType(DetailedException::class.java) ||
        hasCauseOfType(MemoryExhaustedException::class.java)
}

/**
 * BehindLiveWindowException is the only type checked for a source error.
 */
private fun Exception.isMediaSourceError(): Boolean {
    return hasCauseOfType(BehindLiveWindowException::class.java)
}

/**
 * Enum valueOf needs an exact constant name and throws IllegalArgumentException for any other
 * string.
 */
fun parseSegmentType(manifestFormat: String): PlaybackConfig.ManifestFormat {
    return PlaybackConfig.ManifestFormat.valueOf(manifestFormat)
}
