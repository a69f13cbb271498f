/*
 * Converts a playout response from the player add-on's common model into the PlaybackConfig-based
 * request types used by this package. toPlaybackSession chooses one builder from the session
 * item's playback type. Each builder converts the session, protection, asset, heartbeat,
 * third-party data, bookmark, tracking type and ad instructions through the small per-type mappers
 * below, and copies plain fields such as contentId, rating and serviceKey unchanged. The mappers
 * keep no state and share nothing, so they can be called in any order. Every enum mapper except
 * the DRM one has no else branch, so each source constant must be listed.
 */
package app.download

import app.download.PlaybackConfig.AdCompatibilityParams
import app.download.PlaybackConfig.AdSettings
import app.download.PlaybackConfig.AnalyticsConfig
import app.download.PlaybackConfig.EndpointConfig
import app.download.PlaybackConfig.HeartbeatConfig
import app.download.PlaybackConfig.LicenseRequest
import app.download.PlaybackConfig.SeekPosition
import app.download.PlaybackConfig.StreamSession
import app.download.PlaybackConfig.StreamSession.ActiveSession
import app.download.PlaybackConfig.StreamSession.ResumedSession
import app.download.PlaybackConfig.UserContent
import app.download.PlaybackConfig.UserId
import com.sky.core.player.addon.common.playout.DrmType as CommonDrmType
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions2
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.Asset
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AudioCodec
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.Bookmark
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.ColorSpace
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.ComscoreData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.ConvivaData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.Endpoint
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.FreewheelData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.Heartbeat
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.NielsenTrackingType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession.ModifiedSession
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession.SimpleSession
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.ProtectionData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.StreamFormat
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.ThirdPartyData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.VideoCodec
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionItem

/**
 * Only Widevine, VGC and PlayReady are carried over. Any other common DRM value becomes
 * DrmType.None instead of throwing, and toDrmSummary inherits this fallback.
 */
internal fun CommonDrmType.toDrmType(): DrmType {
  return when (this) {
    CommonDrmType.Widevine -> DrmType.Widevine
    CommonDrmType.VGC -> DrmType.VGC
    CommonDrmType.PlayReady -> DrmType.PlayReady
    else -> DrmType.None
  }
}

/**
 * Builds a download request. It has two preconditions: the response must carry a protection block,
 * and sessionItem must be a DownloadSessionItem. If either fails, the call throws before anything
 * is built. Unlike the streaming builders, the record id and offline metadata come from the
 * session item, not the response, and no rating or ad instructions are copied.
 */
private fun com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.toDownloadSession(
  sessionItem: SessionItem,
): DownloadRequest {
  val licenseInfo = session.toLicenseInfo()
  // The safe call followed by !! means a missing protection block throws NullPointerException here
  // instead of giving a null protection. The replay, linear, live-event and VOD builders repeat
  // this rule.
  val drmSummary = protection?.toDrmSummary()!!
  val audioInfo = asset?.toAudioInfo()
  val sessionInfo = heartbeat?.toSessionInfo()
  val streamInfo = thirdPartyData?.toStreamInfo()
  // This is an unchecked cast, so a plain SessionItem tagged as Download throws ClassCastException
  // here.
  val downloadSessionItem = sessionItem as DownloadSessionItem
  val recordId = downloadSessionItem.recordId
  val offlineData = downloadSessionItem.item.offlineMetaData
  // A null bookmark stays null; otherwise only its millisecond position is carried into the
  // SeekPosition.
  val seekPosition = bookmark?.toSubtitleInfo()
  val broadcastType = nielsenTrackingType?.toBroadcastType()

  return DownloadRequest(
    session = licenseInfo,
    protection = drmSummary,
    asset = audioInfo,
    heartbeat = sessionInfo,
    thirdPartyData = streamInfo,
    contentId = contentId,
    recordId = recordId,
    offlineData = offlineData,
    bookmark = seekPosition,
    nielsenTrackingType = broadcastType,
  )
}

/**
 * Builds the same set of fields as toVodSession, including rating, bookmark and ad instructions,
 * but wraps them in a ReplayRequest.
 */
private fun com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.toFullEventReplaySession():
  ReplayRequest {
  val licenseInfo = session.toLicenseInfo()
  val drmSummary = protection?.toDrmSummary()!!
  val audioInfo = asset?.toAudioInfo()
  val sessionInfo = heartbeat?.toSessionInfo()
  val streamInfo = thirdPartyData?.toStreamInfo()
  val pinRating = rating
  val seekPosition = bookmark?.toSubtitleInfo()
  val broadcastType = nielsenTrackingType?.toBroadcastType()
  val adSettings = adInstructions?.toVideoFlags()

  return ReplayRequest(
    session = licenseInfo,
    protection = drmSummary,
    asset = audioInfo,
    heartbeat = sessionInfo,
    thirdPartyData = streamInfo,
    rating = pinRating,
    bookmark = seekPosition,
    contentId = contentId,
    nielsenTrackingType = broadcastType,
    adInstructions = adSettings,
  )
}

/**
 * Linear playout has no bookmark or rating. It carries the service key and the mandatory-PIN flag
 * instead, and still requires a protection block.
 */
private fun com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.toLinearSession():
  LinearPlayout {
  val licenseInfo = session.toLicenseInfo()
  val drmSummary = protection?.toDrmSummary()!!
  val audioInfo = asset?.toAudioInfo()
  val sessionInfo = heartbeat?.toSessionInfo()
  val streamInfo = thirdPartyData?.toStreamInfo()
  // A local is not in scope inside its own initializer, so these right-hand sides read the
  // receiver's properties, not the locals being declared.
  val serviceKey = serviceKey
  val contentId = contentId
  val containsAppMandatoryPinEvent = containsMandatoryPinEvents
  val broadcastType = nielsenTrackingType?.toBroadcastType()
  val adSettings = adInstructions?.toVideoFlags()

  return LinearPlayout(
    session = licenseInfo,
    protection = drmSummary,
    asset = audioInfo,
    heartbeat = sessionInfo,
    thirdPartyData = streamInfo,
    contentId = contentId,
    serviceKey = serviceKey,
    containsMandatoryPinEvents = containsAppMandatoryPinEvent,
    nielsenTrackingType = broadcastType,
    adInstructions = adSettings,
  )
}

/**
 * This is the only builder that never reads protection, heartbeat, third-party data or ad
 * instructions. A preview response without a protection block therefore maps without throwing, and
 * the result has no DRM, heartbeat or analytics data.
 */
private fun com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.toPreviewSession():
  PreviewRequest {
  val licenseInfo = session.toLicenseInfo()
  val audioInfo = asset?.toAudioInfo()
  val seekPosition = bookmark?.toSubtitleInfo()
  val pinRating = rating
  val contentId = contentId
  val serviceKey = serviceKey
  val containsAppMandatoryPinEvent = containsMandatoryPinEvents
  val broadcastType = nielsenTrackingType?.toBroadcastType()

  return PreviewRequest(
    session = licenseInfo,
    asset = audioInfo,
    bookmark = seekPosition,
    rating = pinRating,
    contentId = contentId,
    serviceKey = serviceKey,
    containsMandatoryPinEvents = containsAppMandatoryPinEvent,
    nielsenTrackingType = broadcastType,
  )
}

/**
 * This is the only builder that copies durationMs. It also carries rating, the service key and the
 * mandatory-PIN flag, but no bookmark.
 */
private fun com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.toSingleLiveEventSession():
  LiveEventRequest {
  val licenseInfo = session.toLicenseInfo()
  val drmSummary = protection?.toDrmSummary()!!
  val audioInfo = asset?.toAudioInfo()
  val sessionInfo = heartbeat?.toSessionInfo()
  val streamInfo = thirdPartyData?.toStreamInfo()
  val pinRating = rating
  val duration = durationMs
  val contentId = contentId
  val serviceKey = serviceKey
  val containsAppMandatoryPinEvent = containsMandatoryPinEvents
  val broadcastType = nielsenTrackingType?.toBroadcastType()
  val adSettings = adInstructions?.toVideoFlags()

  return LiveEventRequest(
    session = licenseInfo,
    protection = drmSummary,
    asset = audioInfo,
    heartbeat = sessionInfo,
    thirdPartyData = streamInfo,
    rating = pinRating,
    durationMs = duration,
    contentId = contentId,
    serviceKey = serviceKey,
    containsMandatoryPinEvents = containsAppMandatoryPinEvent,
    nielsenTrackingType = broadcastType,
    adInstructions = adSettings,
  )
}

/**
 * toPlaybackSession uses this builder for both VOD and Clip items.
 */
private fun com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.toVodSession():
  VodPlayout {
  val licenseInfo = session.toLicenseInfo()
  val drmSummary = protection?.toDrmSummary()!!
  val audioInfo = asset?.toAudioInfo()
  val sessionInfo = heartbeat?.toSessionInfo()
  val streamInfo = thirdPartyData?.toStreamInfo()
  val pinRating = rating
  val seekPosition = bookmark?.toSubtitleInfo()
  val broadcastType = nielsenTrackingType?.toBroadcastType()
  val adSettings = adInstructions?.toVideoFlags()

  return VodPlayout(
    session = licenseInfo,
    protection = drmSummary,
    asset = audioInfo,
    heartbeat = sessionInfo,
    thirdPartyData = streamInfo,
    rating = pinRating,
    bookmark = seekPosition,
    contentId = contentId,
    nielsenTrackingType = broadcastType,
    adInstructions = adSettings,
  )
}

/**
 * Both dynamic-ad flags are copied unchanged, so a response with ad instructions always gives an
 * AdSettings even when both flags are off.
 */
internal fun AdInstructions2.toVideoFlags(): AdSettings {
  return AdSettings(
    daiPreRollEnabled = daiPreRollEnabled,
    daiMidRollEnabled = daiMidRollEnabled,
  )
}

/**
 * The endpoints are mapped one by one with map, so their order and count are kept. An empty
 * endpoint list gives an empty list, not null. The format is mapped by toVideoInfo.
 */
internal fun Asset.toAudioInfo(): EndpointConfig {
  return EndpointConfig(
    endpoints.map { it.toAudioTrack() },
    format.toVideoInfo(),
  )
}

/**
 * Maps one to one onto the PlaybackConfig constant of the same name, including Unknown.
 */
internal fun AudioCodec.toAudioCodec(): PlaybackConfig.AudioCodec {
  return when (this) {
    AudioCodec.PCM -> PlaybackConfig.AudioCodec.PCM
    AudioCodec.DolbyE -> PlaybackConfig.AudioCodec.DolbyE
    AudioCodec.WMA9 -> PlaybackConfig.AudioCodec.WMA9
    AudioCodec.AAC -> PlaybackConfig.AudioCodec.AAC
    AudioCodec.Atmos -> PlaybackConfig.AudioCodec.Atmos
    AudioCodec.AC3 -> PlaybackConfig.AudioCodec.AC3
    AudioCodec.EAC3 -> PlaybackConfig.AudioCodec.EAC3
    AudioCodec.Unknown -> PlaybackConfig.AudioCodec.Unknown
  }
}

/**
 * The position is copied unchanged in milliseconds, so a bookmark at 90000 gives a SeekPosition of
 * 90000.
 */
internal fun Bookmark.toSubtitleInfo(): SeekPosition {
  return SeekPosition(positionMS = positionMS)
}

/**
 * Transport, protection and container are copied as they are. Only the video codec, audio codec
 * and colour space go through their mappers.
 */
internal fun StreamFormat.toVideoInfo(): PlaybackConfig.StreamFormat {
  return PlaybackConfig.StreamFormat(
    transport = transport,
    protection = protection,
    vCodec = vCodec.toVideoCodec(),
    aCodec = aCodec.toAudioCodec(),
    container = container,
    colorSpace = colorSpace.toHdrFormat(),
  )
}

/**
 * All fields are copied unchanged. Priority is kept as a value only, and nothing here sorts or
 * filters endpoints by it.
 */
internal fun Endpoint.toAudioTrack(): PlaybackConfig.Endpoint {
  return PlaybackConfig.Endpoint(
    url = url,
    adsUrl = adsUrl,
    name = name,
    priority = priority,
    original = original,
  )
}

/**
 * Maps one to one onto the PlaybackConfig colour space of the same name, including Unknown.
 */
internal fun ColorSpace.toHdrFormat(): PlaybackConfig.VideoColorSpace {
  return when (this) {
    ColorSpace.PQ -> PlaybackConfig.VideoColorSpace.PQ
    ColorSpace.DisplayHDR -> PlaybackConfig.VideoColorSpace.DisplayHDR
    ColorSpace.HDR10 -> PlaybackConfig.VideoColorSpace.HDR10
    ColorSpace.HDR10Plus -> PlaybackConfig.VideoColorSpace.HDR10Plus
    ColorSpace.DolbyVision -> PlaybackConfig.VideoColorSpace.DolbyVision
    ColorSpace.HLG -> PlaybackConfig.VideoColorSpace.HLG
    ColorSpace.SLHDR1 -> PlaybackConfig.VideoColorSpace.SLHDR1
    ColorSpace.SDR -> PlaybackConfig.VideoColorSpace.SDR
    ColorSpace.Unknown -> PlaybackConfig.VideoColorSpace.Unknown
  }
}

/**
 * Copies only the user and content ids from this analytics block.
 */
internal fun ComscoreData.toDimensions(): UserContent {
  return UserContent(
    userId = userId,
    contentId = contentId,
  )
}

/**
 * Keeps the user id only.
 */
internal fun ConvivaData.toMetadataItem(): UserId {
  return UserId(
    userId = userId,
  )
}

/**
 * Copies the ids and both ad-compatibility fields unchanged.
 */
internal fun FreewheelData.toBitrateInfo(): AdCompatibilityParams {
  return AdCompatibilityParams(
    userId = userId,
    contentId = contentId,
    adCompatibilityEncodingProfile = adCompatibilityEncodingProfile,
    adCompatibilityLegacyVodSupport = adCompatibilityLegacyVodSupport,
  )
}

/**
 * The URL, frequency and allowed-missed count are copied with no unit conversion or validation, so
 * a frequency of zero passes through as zero.
 */
internal fun Heartbeat.toSessionInfo(): HeartbeatConfig {
  return HeartbeatConfig(
    url = url,
    frequency = frequency,
    allowedMissed = allowedMissed,
  )
}

/**
 * Each tracking type maps to the ProtectionType constant of the same name, and None stays None.
 */
internal fun NielsenTrackingType.toBroadcastType(): PlaybackConfig.ProtectionType {
  return when (this) {
    NielsenTrackingType.DTVR -> PlaybackConfig.ProtectionType.DTVR
    NielsenTrackingType.DCR -> PlaybackConfig.ProtectionType.DCR
    NielsenTrackingType.None -> PlaybackConfig.ProtectionType.None
  }
}

/**
 * The DRM type goes through toDrmType, so an unlisted DRM type becomes None while the token, URL
 * and ids are still copied as they are.
 */
internal fun ProtectionData.toDrmSummary(): LicenseRequest {
  return LicenseRequest(
    type = type.toDrmType(),
    assetId = assetId,
    licenceToken = licenceToken,
    userId = userId,
    licenceAcquisitionUrl = licenceAcquisitionUrl,
    contentReference = contentReference,
    deviceId = deviceId,
  )
}

/**
 * Copies the stream URL and ads URL of a plain session.
 */
internal fun SimpleSession.toLicenseEntry(): ActiveSession {
  return ActiveSession(
    streamUrl = streamUrl,
    adsUrl = adsUrl,
  )
}

/**
 * The nested original session is converted with toLicenseEntry, so a ResumedSession always embeds
 * an ActiveSession beside the result code.
 */
internal fun ModifiedSession.toDetailedLicense(): ResumedSession {
  return ResumedSession(
    streamUrl = streamUrl,
    adsUrl = adsUrl,
    originalSession = originalSession.toLicenseEntry(),
    resultCode = resultCode,
  )
}

/**
 * The when has no else branch, so the compiler accepts it only if SimpleSession and
 * ModifiedSession cover every PlayoutSession.
 */
internal fun PlayoutSession.toLicenseInfo(): StreamSession =
  when (this) {
    is SimpleSession -> toLicenseEntry()
    is ModifiedSession -> toDetailedLicense()
  }

/**
 * Each analytics block is optional. A missing block stays null, so the result can have all three
 * fields null.
 */
internal fun ThirdPartyData.toStreamInfo(): AnalyticsConfig {
  return AnalyticsConfig(
    comscore = comscore?.toDimensions(),
    conviva = conviva?.toMetadataItem(),
    freewheel = freewheel?.toBitrateInfo(),
  )
}

/**
 * Maps one to one onto the PlaybackConfig video codec of the same name, including Unknown.
 */
internal fun VideoCodec.toVideoCodec(): PlaybackConfig.VideoCodec {
  return when (this) {
    VideoCodec.AVCI -> PlaybackConfig.VideoCodec.AVCI
    VideoCodec.DVCPRO100 -> PlaybackConfig.VideoCodec.DVCPRO100
    VideoCodec.IMX50 -> PlaybackConfig.VideoCodec.IMX50
    VideoCodec.H265 -> PlaybackConfig.VideoCodec.H265
    VideoCodec.H264 -> PlaybackConfig.VideoCodec.H264
    VideoCodec.WMV -> PlaybackConfig.VideoCodec.WMV
    VideoCodec.Unknown -> PlaybackConfig.VideoCodec.Unknown
  }
}

/**
 * Entry point that picks the builder from sessionItem.playbackType alone. It returns a different
 * PlayoutResponse subtype per type; for example, Linear gives a LinearPlayout. Any exception from
 * the chosen builder, such as a missing protection block, propagates to the caller.
 */
fun com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.toPlaybackSession(
  sessionItem: SessionItem,
): PlayoutResponse =
  when (sessionItem.playbackType) {
    PlaybackType.Linear -> toLinearSession()
    // VOD and Clip both produce a VodPlayout, so the result no longer tells them apart; only
    // sessionItem still holds the distinction.
    PlaybackType.VOD, PlaybackType.Clip -> toVodSession()
    // Full event replay uses the same fields as VOD but yields a ReplayRequest.
    PlaybackType.FullEventReplay -> toFullEventReplaySession()
    PlaybackType.SingleLiveEvent -> toSingleLiveEventSession()
    PlaybackType.Preview -> toPreviewSession()
    // This is the only branch that passes sessionItem on, because the download builder reads the
    // record id and offline metadata from it.
    PlaybackType.Download -> toDownloadSession(sessionItem)
  }

/**
 * Converts the common playback type to the SDK's PlaybackType, for example Vod to VOD. Seven of
 * the nine constants have a counterpart.
 */
fun CommonPlaybackType.toPlaybackType(): PlaybackType {
  return when (this) {
    CommonPlaybackType.Linear -> PlaybackType.Linear
    CommonPlaybackType.Vod -> PlaybackType.VOD
    CommonPlaybackType.Download -> PlaybackType.Download
    CommonPlaybackType.SingleLiveEvent -> PlaybackType.SingleLiveEvent
    CommonPlaybackType.FullEventReplay -> PlaybackType.FullEventReplay
    CommonPlaybackType.Preview -> PlaybackType.Preview
    CommonPlaybackType.Clip -> PlaybackType.Clip
    // LiveStb and VodStb have no SDK counterpart. Converting either throws NotImplementedError, so
    // callers must not pass them here.
    CommonPlaybackType.LiveStb -> throw NotImplementedError()
    CommonPlaybackType.VodStb -> throw NotImplementedError()
  }
}
