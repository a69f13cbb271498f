/*
 * Converts the player SDK's playback data and a PlaybackConfig-based PlayoutResponse into the
 * add-on layer's CommonPlayoutResponseData and PlaybackAsset models. toPlayoutContent is the entry
 * point for a response. It calls one mapper per section, and those call the enum mappers for DRM,
 * codecs, colour space and tracking type, so a single call builds the whole nested tree.
 * toPlayoutItem is the entry point for a session item and picks the asset identifier for each item
 * kind. The functions hold no state, so they can be called in any order.
 */
package app.download

import ads.tracking.PlaybackAsset
import com.sky.core.player.addon.common.playout.DrmType as CommonDrmType
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.UrlSessionItem

/**
 * Only Widevine, PlayReady and VGC keep their identity. Every other SDK value falls through the
 * else to None, so an unsupported DRM reaches the add-on as no protection. Fully qualified names
 * are used because DrmType is imported both directly and as the CommonDrmType alias.
 */
internal fun com.sky.core.player.sdk.data.DrmType.toPlayoutDrm(): CommonDrmType = when (this) {
    com.sky.core.player.sdk.data.DrmType.Widevine -> CommonDrmType.Widevine
    com.sky.core.player.sdk.data.DrmType.PlayReady -> CommonDrmType.PlayReady
    com.sky.core.player.sdk.data.DrmType.VGC -> CommonDrmType.VGC
    else -> CommonDrmType.None
}

/**
 * There is no else branch, so a new PlaybackType entry stops compilation here until it gets a
 * CommonPlaybackType. VOD becomes Vod, and the other entries keep their names.
 */
internal fun PlaybackType.toCommonPlaybackType(): CommonPlaybackType = when (this) {
    PlaybackType.VOD -> CommonPlaybackType.Vod
    PlaybackType.Clip -> CommonPlaybackType.Clip
    PlaybackType.Preview -> CommonPlaybackType.Preview
    PlaybackType.Linear -> CommonPlaybackType.Linear
    PlaybackType.SingleLiveEvent -> CommonPlaybackType.SingleLiveEvent
    PlaybackType.FullEventReplay -> CommonPlaybackType.FullEventReplay
    PlaybackType.Download -> CommonPlaybackType.Download
}

/**
 * Builds AdInstructions2 from the ad settings. A null flag becomes false, so a missing pre-roll or
 * mid-roll setting means DAI is off for that slot.
 */
internal fun PlaybackConfig.AdSettings.toPlayoutAudioTrack(): CommonPlayoutResponseData.AdInstructions2 {
    return CommonPlayoutResponseData.AdInstructions2(
        daiPreRollEnabled = daiPreRollEnabled ?: false,
        daiMidRollEnabled = daiMidRollEnabled ?: false,
    )
}

/**
 * Maps the endpoints in list order, so an empty endpoints list gives an empty list in the asset.
 * The stream format goes through toPlayoutVideoStream.
 */
internal fun PlaybackConfig.EndpointConfig.toPlayoutTrackList(): CommonPlayoutResponseData.Asset {
    return CommonPlayoutResponseData.Asset(
        endpoints = endpoints.map { it.toPlayoutStream() },
        format = format.toPlayoutVideoStream(),
    )
}

/**
 * One-to-one with no else, so a new codec entry must be added here before the code compiles.
 */
internal fun PlaybackConfig.AudioCodec.toPlayoutAudioCodec(): CommonPlayoutResponseData.AudioCodec {
    return when (this) {
        PlaybackConfig.AudioCodec.PCM -> CommonPlayoutResponseData.AudioCodec.PCM
        PlaybackConfig.AudioCodec.DolbyE -> CommonPlayoutResponseData.AudioCodec.DolbyE
        PlaybackConfig.AudioCodec.WMA9 -> CommonPlayoutResponseData.AudioCodec.WMA9
        PlaybackConfig.AudioCodec.AAC -> CommonPlayoutResponseData.AudioCodec.AAC
        PlaybackConfig.AudioCodec.Atmos -> CommonPlayoutResponseData.AudioCodec.Atmos
        PlaybackConfig.AudioCodec.AC3 -> CommonPlayoutResponseData.AudioCodec.AC3
        PlaybackConfig.AudioCodec.EAC3 -> CommonPlayoutResponseData.AudioCodec.EAC3
        PlaybackConfig.AudioCodec.Unknown -> CommonPlayoutResponseData.AudioCodec.Unknown
    }
}

/**
 * Copies positionMS into the Bookmark unchanged, with no clamping or conversion.
 */
internal fun PlaybackConfig.SeekPosition.toPlayoutCaption(): CommonPlayoutResponseData.Bookmark {
    return CommonPlayoutResponseData.Bookmark(
        positionMS = positionMS,
    )
}

/**
 * transport, protection and container pass through unchanged. The two codecs and the colour space
 * go through their enum mappers in this file.
 */
internal fun PlaybackConfig.StreamFormat.toPlayoutVideoStream(): CommonPlayoutResponseData.StreamFormat {
    return CommonPlayoutResponseData.StreamFormat(
        transport = transport,
        protection = protection,
        vCodec = vCodec.toPlayoutVideoCodec(),
        aCodec = aCodec.toPlayoutAudioCodec(),
        container = container,
        colorSpace = colorSpace.toPlayoutHdrFormat(),
    )
}

/**
 * Copies all five endpoint fields unchanged, priority included; nothing here sorts the endpoints
 * by priority.
 */
internal fun PlaybackConfig.Endpoint.toPlayoutStream(): CommonPlayoutResponseData.Endpoint {
    return CommonPlayoutResponseData.Endpoint(
        url = url,
        adsUrl = adsUrl,
        name = name,
        priority = priority,
        original = original,
    )
}

/**
 * Maps each colour space to the entry of the same name. Unknown stays Unknown rather than
 * defaulting to SDR.
 */
internal fun PlaybackConfig.VideoColorSpace.toPlayoutHdrFormat(): CommonPlayoutResponseData.ColorSpace {
    return when (this) {
        PlaybackConfig.VideoColorSpace.PQ -> CommonPlayoutResponseData.ColorSpace.PQ
        PlaybackConfig.VideoColorSpace.DisplayHDR -> CommonPlayoutResponseData.ColorSpace.DisplayHDR
        PlaybackConfig.VideoColorSpace.HDR10 -> CommonPlayoutResponseData.ColorSpace.HDR10
        PlaybackConfig.VideoColorSpace.HDR10Plus -> CommonPlayoutResponseData.ColorSpace.HDR10Plus
        PlaybackConfig.VideoColorSpace.DolbyVision -> CommonPlayoutResponseData.ColorSpace.DolbyVision
        PlaybackConfig.VideoColorSpace.HLG -> CommonPlayoutResponseData.ColorSpace.HLG
        PlaybackConfig.VideoColorSpace.SLHDR1 -> CommonPlayoutResponseData.ColorSpace.SLHDR1
        PlaybackConfig.VideoColorSpace.SDR -> CommonPlayoutResponseData.ColorSpace.SDR
        PlaybackConfig.VideoColorSpace.Unknown -> CommonPlayoutResponseData.ColorSpace.Unknown
    }
}

/**
 * Builds ComscoreData from UserContent; toPlayoutTimings calls this only when comscore is present.
 */
internal fun PlaybackConfig.UserContent.toPlayoutSegment(): CommonPlayoutResponseData.ComscoreData {
    return CommonPlayoutResponseData.ComscoreData(
        userId = userId,
        contentId = contentId,
    )
}

/**
 * Conviva receives only the user id.
 */
internal fun PlaybackConfig.UserId.toPlayoutChapter(): CommonPlayoutResponseData.ConvivaData {
    return CommonPlayoutResponseData.ConvivaData(userId = userId)
}

/**
 * Copies both ids and the two ad-compatibility fields into FreewheelData unchanged.
 */
internal fun PlaybackConfig.AdCompatibilityParams.toPlayoutMarker(): CommonPlayoutResponseData.FreewheelData {
    return CommonPlayoutResponseData.FreewheelData(
        userId = userId,
        contentId = contentId,
        adCompatibilityEncodingProfile = adCompatibilityEncodingProfile,
        adCompatibilityLegacyVodSupport = adCompatibilityLegacyVodSupport,
    )
}

/**
 * frequency and allowedMissed are copied without any range check, so whatever the config holds
 * reaches the heartbeat as is.
 */
internal fun PlaybackConfig.HeartbeatConfig.toPlayoutRange(): CommonPlayoutResponseData.Heartbeat {
    return CommonPlayoutResponseData.Heartbeat(
        url = url,
        frequency = frequency,
        allowedMissed = allowedMissed,
    )
}

/**
 * Maps ProtectionType to NielsenTrackingType entry by entry. All three values are covered with no
 * else.
 */
internal fun PlaybackConfig.ProtectionType.toPlayoutServiceType(): CommonPlayoutResponseData.NielsenTrackingType {
    return when (this) {
        PlaybackConfig.ProtectionType.DTVR -> CommonPlayoutResponseData.NielsenTrackingType.DTVR
        PlaybackConfig.ProtectionType.DCR -> CommonPlayoutResponseData.NielsenTrackingType.DCR
        PlaybackConfig.ProtectionType.None -> CommonPlayoutResponseData.NielsenTrackingType.None
    }
}

/**
 * toPlayoutContent calls this for every response. The DRM type goes through toPlayoutDrm, so an
 * unsupported type yields CommonDrmType.None while the token, ids and licence URL are still
 * copied.
 */
internal fun PlaybackConfig.LicenseRequest.toPlayoutMedia(): CommonPlayoutResponseData.ProtectionData {
    return CommonPlayoutResponseData.ProtectionData(
        type = type.toPlayoutDrm(),
        assetId = assetId,
        licenceToken = licenceToken,
        userId = userId,
        licenceAcquisitionUrl = licenceAcquisitionUrl,
        deviceId = deviceId,
        contentReference = contentReference,
    )
}

/**
 * Used both for a current session and for the original session nested inside a resumed one.
 */
internal fun PlaybackConfig.StreamSession.ActiveSession.toPlayoutSourceA(): CommonPlayoutResponseData.PlayoutSession.SimpleSession {
    return CommonPlayoutResponseData.PlayoutSession.SimpleSession(
        streamUrl = streamUrl,
        adsUrl = adsUrl,
    )
}

/**
 * Keeps the resumed stream and ads URLs at the top level. The prior session is wrapped as a
 * SimpleSession in originalSession, together with resultCode.
 */
internal fun PlaybackConfig.StreamSession.ResumedSession.toPlayoutSourceB(): CommonPlayoutResponseData.PlayoutSession.ModifiedSession {
    return CommonPlayoutResponseData.PlayoutSession.ModifiedSession(
        streamUrl = streamUrl,
        adsUrl = adsUrl,
        originalSession = originalSession.toPlayoutSourceA(),
        resultCode = resultCode,
    )
}

/**
 * Picks the session shape by subtype. Because there is no else, StreamSession has to be sealed,
 * and a new subtype needs a branch here.
 */
internal fun PlaybackConfig.StreamSession.toPlayoutSource(): CommonPlayoutResponseData.PlayoutSession {
    return when (this) {
        is PlaybackConfig.StreamSession.ActiveSession -> toPlayoutSourceA()
        is PlaybackConfig.StreamSession.ResumedSession -> toPlayoutSourceB()
    }
}

/**
 * Each provider block is mapped only when present, so a missing one stays null. friends is always
 * set to null.
 */
internal fun PlaybackConfig.AnalyticsConfig.toPlayoutTimings(): CommonPlayoutResponseData.ThirdPartyData {
    return CommonPlayoutResponseData.ThirdPartyData(
        comscore = comscore?.toPlayoutSegment(),
        conviva = conviva?.toPlayoutChapter(),
        freewheel = freewheel?.toPlayoutMarker(),
        friends = null,
    )
}

/**
 * One-to-one mapping of the video codec, with no else, so each new codec needs an entry here.
 */
internal fun PlaybackConfig.VideoCodec.toPlayoutVideoCodec(): CommonPlayoutResponseData.VideoCodec {
    return when (this) {
        PlaybackConfig.VideoCodec.AVCI -> CommonPlayoutResponseData.VideoCodec.AVCI
        PlaybackConfig.VideoCodec.DVCPRO100 -> CommonPlayoutResponseData.VideoCodec.DVCPRO100
        PlaybackConfig.VideoCodec.IMX50 -> CommonPlayoutResponseData.VideoCodec.IMX50
        PlaybackConfig.VideoCodec.H264 -> CommonPlayoutResponseData.VideoCodec.H264
        PlaybackConfig.VideoCodec.H265 -> CommonPlayoutResponseData.VideoCodec.H265
        PlaybackConfig.VideoCodec.WMV -> CommonPlayoutResponseData.VideoCodec.WMV
        PlaybackConfig.VideoCodec.Unknown -> CommonPlayoutResponseData.VideoCodec.Unknown
    }
}

/**
 * The playbackType argument, not the response subtype, sets the playback type and decides whether
 * ads are dropped. So a DownloadRequest passed with a non-Download type keeps its adInstructions.
 * durationMs is set only for LiveEventRequest. rating is set only for VodPlayout,
 * LiveEventRequest, PreviewRequest and ReplayRequest. metadataToken and prePlayoutId are always
 * null, and session and protection are always mapped.
 */
internal fun PlayoutResponse.toPlayoutContent(playbackType: PlaybackType): CommonPlayoutResponseData {
    return CommonPlayoutResponseData(
        playbackType = playbackType.toCommonPlaybackType(),
        session = session.toPlayoutSource(),
        protection = protection.toPlayoutMedia(),
        asset = asset?.toPlayoutTrackList(),
        heartbeat = heartbeat?.toPlayoutRange(),
        thirdPartyData = thirdPartyData?.toPlayoutTimings(),
        bookmark = metadata?.toPlayoutCaption(),
        durationMs = when (this) {
            is LiveEventRequest -> durationMs
            is VodPlayout -> null
            is DownloadRequest -> null
            is LinearPlayout -> null
            is PreviewRequest -> null
            is ReplayRequest -> null
        },
        rating = when (this) {
            is VodPlayout -> rating
            is DownloadRequest -> null
            is LiveEventRequest -> rating
            is LinearPlayout -> null
            is PreviewRequest -> rating
            is ReplayRequest -> rating
        },
        contentId = contentId,
        serviceKey = serviceKey,
        metadataToken = null,
        prePlayoutId = null,
        containsMandatoryPinEvents = containsMandatoryPinEvents,
        // Downloads never carry ad instructions
        adInstructions = if (playbackType == PlaybackType.Download) {
            null
        } else {
            // For every other type the instructions are mapped only if present. For example, a Vod
            // call whose adInstructions is null still yields null.
            adInstructions?.toPlayoutAudioTrack()
        },
        nielsenTrackingType = nielsenTrackingType?.toPlayoutServiceType(),
    )
}

/**
 * A download always reports the Download type, whatever the item holds, and uses the wrapped
 * item's contentId as the identifier.
 */
internal fun DownloadSessionItem.toPlayoutDownload(): PlaybackAsset {
    return PlaybackAsset(
        identifier = item.contentId,
        assetType = PlaybackType.Download.toCommonPlaybackType(),
    )
}

/**
 * Only this kind sets providerVariantId. The asset type comes from the request's own playbackType.
 */
internal fun ContentPlaybackRequest.toPlayoutLinear(): PlaybackAsset {
    return PlaybackAsset(
        identifier = contentIdValue,
        assetType = playbackType.toCommonPlaybackType(),
        providerVariantId = providerVariantIdValue,
    )
}

/**
 * Identifies the asset by its first manifest URL. first() throws when manifestUrls is empty, so
 * the item needs at least one URL.
 */
internal fun UrlSessionItem.toPlayoutCatalogue(): PlaybackAsset {
    return PlaybackAsset(
        identifier = manifestUrls.first(),
        assetType = playbackType.toCommonPlaybackType(),
    )
}

/**
 * Dispatches on the three SessionItem kinds with no else, so SessionItem has to be sealed and a
 * new kind needs a branch here.
 */
internal fun SessionItem.toPlayoutItem(): PlaybackAsset {
    return when (this) {
        is ContentPlaybackRequest -> toPlayoutLinear()
        is DownloadSessionItem -> toPlayoutDownload()
        is UrlSessionItem -> toPlayoutCatalogue()
    }
}
