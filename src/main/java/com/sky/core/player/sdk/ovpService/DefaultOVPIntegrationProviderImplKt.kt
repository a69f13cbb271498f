package com.sky.core.player.sdk.ovpService

import app.download.PlaybackConfig
import app.error.ServiceException
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DrmType
import com.sky.sps.api.common.SpsPinMode
import com.sky.sps.api.common.payload.SpsFormatPayload
import com.sky.sps.api.play.payload.OvpProtectionType
import com.sky.sps.api.play.payload.SpsBasePlayResponsePayload
import com.sky.sps.api.play.payload.SpsEndpointPayloadWithAds
import com.sky.sps.errors.SpsError
import com.sky.sps.errors.SpsServerError
import com.sky.core.player.sdk.common.CaptionStyleOption
import com.sky.core.player.sdk.common.HdrType
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.VideoFormat

/**
 * Maps the freewheel ad compatibility fields of a play response onto AdCompatibilityParams;
 * parentId is always null here.
 */
internal fun SpsBasePlayResponsePayload<out SpsFormatPayload, out SpsEndpointPayloadWithAds>.toContentParams(): PlaybackConfig.AdCompatibilityParams =
    with(this) {
        PlaybackConfig.AdCompatibilityParams(
            userId = null,
            contentId = freewheelContentId,
            adCompatibilityEncodingProfile = freewheelAdCompatibilityEncodingProfile,
            adCompatibilityLegacyVodSupport = freewheelAdCompatibilityLegacyVodSupport?.toBoolean()
        )
    }


/**
 * The order of checks matters: isPinOverride wins even when a pin is set. With no
 * pin, logic mode runs with PIN login off; otherwise post mode is used.
 */
internal fun ContentPlaybackRequest.toPinMode(): SpsPinMode = when {
    isPinOverride -> {
        SpsPinMode.logic(pinLoginEnabled = true)
    }

    pin == null -> {
        SpsPinMode.logic(pinLoginEnabled = false)
    }

    else -> SpsPinMode.post()
}


/**
 * There is no else branch, so adding an OvpProtectionType constant stops this from compiling until
 * it is mapped.
 */
internal fun OvpProtectionType.toProtectionType() = when (this) {
    OvpProtectionType.NONE -> DrmType.None
    OvpProtectionType.PLAYREADY -> DrmType.PlayReady
    OvpProtectionType.WIDEVINE -> DrmType.Widevine
    OvpProtectionType.VGC -> DrmType.VGC
}


/**
 * A null receiver gives a ServiceException with a null code. Only SpsServerError carries a
 * description and HTTP code; other errors keep just statusCode.
 */
internal fun SpsError?.toErrorInfo() = if (this is SpsServerError) {
    ServiceException(
        statusCode = statusCode,
        description = description,
        httpErrorCode = this.httpErrorCode
    )
} else {
    ServiceException(
        statusCode = this?.statusCode
    )
}


/**
 * The journey context as the playout service takes it: the trigger's name, null without one.
 */
internal fun PlaybackTrigger?.toOvpJourneyContext(): String? = this?.name

/**
 * The playout service's codec, transport and colour names map onto the enums by name, ignoring
 * case; a missing or unknown name is Unknown.
 */
internal fun String?.toVideoCodec(): PlaybackConfig.VideoCodec =
    PlaybackConfig.VideoCodec.entries.firstOrNull { it.name.equals(this, ignoreCase = true) }
        ?: PlaybackConfig.VideoCodec.Unknown

internal fun String?.toAudioCodec(): PlaybackConfig.AudioCodec =
    PlaybackConfig.AudioCodec.entries.firstOrNull { it.name.equals(this, ignoreCase = true) }
        ?: PlaybackConfig.AudioCodec.Unknown

internal fun String?.toVideoColorSpace(): PlaybackConfig.VideoColorSpace =
    PlaybackConfig.VideoColorSpace.entries.firstOrNull { it.name.equals(this, ignoreCase = true) }
        ?: PlaybackConfig.VideoColorSpace.Unknown

/**
 * The Nielsen tracking type by name (DTVR, DCR); anything else is None.
 */
internal fun String.toNielsenTracking(): PlaybackConfig.ProtectionType =
    PlaybackConfig.ProtectionType.entries.firstOrNull { it.name.equals(this, ignoreCase = true) }
        ?: PlaybackConfig.ProtectionType.None

/**
 * The ad instructions name the ad positions the service allows for dynamic insertion, for
 * example "PRE,MID": a pre-roll and a mid-roll flag, each set when its position is named.
 */
internal fun String.toAdSettings(): PlaybackConfig.AdSettings {
    val positions = split(',').map { it.trim().uppercase() }
    return PlaybackConfig.AdSettings(
        daiPreRollEnabled = positions.any { it.startsWith("PRE") },
        daiMidRollEnabled = positions.any { it.startsWith("MID") },
    )
}

/**
 * The session's capabilities as the playout service's device parameters take them: names.
 */
internal fun VideoFormat.toSpsVideoFormat(): String = name

internal fun List<HdrType>.toSpsColourSpaces(): List<String> = map { it.value }

internal fun Set<CaptionStyleOption>.toSpsCapabilities(): List<String> = map { it.name }
