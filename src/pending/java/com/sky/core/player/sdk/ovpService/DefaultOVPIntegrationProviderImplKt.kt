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

/**
 * Maps the freewheel ad compatibility fields of a play response onto AdCompatibilityParams;
 * parentId is always null here.
 */
internal fun SpsBasePlayResponsePayload<out SpsFormatPayload, out SpsEndpointPayloadWithAds>.toContentParams(): PlaybackConfig.AdCompatibilityParams =
    with(this) {
        PlaybackConfig.AdCompatibilityParams(
            parentId = null,
            contentId = freewheelContentId,
            format = freewheelAdCompatibilityEncodingProfile,
            sessionCode = freewheelAdCompatibilityLegacyVodSupport
        )
    }


/**
 * The order of checks matters: manualOverrideSwitch wins even when pinOverride is set. With no
 * pinOverride, logic mode runs with PIN login off; otherwise post mode is used.
 */
private fun buildPinMode(request: ContentPlaybackRequest) = when {
    request.manualOverrideSwitch -> {
        SpsPinMode.logic(pinLoginEnabled = true)
    }

    request.pinOverride == null -> {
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
        code = statusCode,
        fallback = description,
        httpErrorCode = this.httpErrorCode
    )
} else {
    ServiceException(
        code = this?.statusCode
    )
}
