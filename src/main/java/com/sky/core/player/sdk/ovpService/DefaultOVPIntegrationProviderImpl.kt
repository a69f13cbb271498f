/*
 * Adapts the playout service library (SpsLibraryApi) to the OvpIntegrationProvider interface. Each
 * override sends its request to a library api that is fetched once and then cached, and reports
 * the reply through a SingleShotCallback. Play requests for live, VOD, event and preview go
 * through createPlaybackCallback or createPreviewCallback into handlePlayResponse or
 * handlePreviewResponse. Those turn the payload into PlaybackConfig models, chosen by
 * PlaybackType. While doing so, prepareHeartbeat stores either ready playEvents or deferred
 * heartbeatParams, and updateStreamPosition later uses whichever is set, so a play response must
 * be handled before heartbeats can start.
 */
package com.sky.core.player.sdk.ovpService

import app.download.BookingStatus
import app.download.ConfirmationResult
import app.download.DaysSinceModified
import app.download.DownloadRequest2
import app.download.LinearPlayout
import app.download.LiveEventRequest
import app.download.PlayoutResponse
import app.download.PlaybackConfig
import app.download.PreviewRequest
import app.download.PinRecord
import app.download.ReplayRequest
import app.download.VodPlayout
import app.error.ServiceException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.LicenceSession
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.sps.api.common.AssetId
import com.sky.sps.api.common.ProviderVariantId
import com.sky.sps.api.common.SpsCallType
import com.sky.sps.api.common.SpsCommonPlayoutParams
import com.sky.sps.api.common.SpsPinMode
import com.sky.sps.api.common.payload.SpsFormatPayload
import com.sky.sps.api.downloads.cancel.SpsCancelDLResponsePayload
import com.sky.sps.api.downloads.delete.SpsDeleteDLResponsePayload
import com.sky.sps.api.downloads.finalise.SpsFinaliseDLResponsePayload
import com.sky.sps.api.downloads.init.SpsInitDLResponsePayload
import com.sky.sps.api.bookmarking.SpsCreateBookmarkResponsePayload
import com.sky.sps.api.play.event.SpsEventResponsePayload
import com.sky.sps.api.play.live.SpsPlayLiveResponsePayload
import com.sky.sps.api.play.payload.OvpProtectionType
import com.sky.sps.api.play.payload.SpsBasePlayEvents
import com.sky.sps.api.play.payload.SpsBasePlayResponsePayload
import com.sky.sps.api.play.payload.SpsEndpointPayloadWithAds
import com.sky.sps.api.play.payload.SpsHeartbeatPayload
import com.sky.sps.api.play.payload.SpsInitHeartbeatParams
import com.sky.sps.api.play.payload.SpsThirdParty
import com.sky.sps.api.play.preview.SpsPreviewResponsePayload
import com.sky.sps.api.play.vod.SpsPlayVodResponsePayload
import com.sky.sps.client.DeviceParams
import com.sky.sps.client.SpsCallback
import com.sky.sps.client.SpsHeartbeatCallback
import com.sky.sps.client.SpsLibraryApi
import com.sky.sps.errors.SpsError
import com.sky.sps.utils.SkyLog
import strings.StringDecoder
import unnamed.PigeonUtils
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * skyLog seeds the public log property. spsLibraryAccessor is read only when getLibraryApi finds
 * no cached api, so an api injected through setLibraryApi before the first call means the accessor
 * is never used.
 */
class DefaultOVPIntegrationProviderImpl(
  skyLog: SkyLog? = null,
  private val spsLibraryAccessor: SpsLibraryProvider = SpsLibraryProvider(),
): OvpIntegrationProvider {
  /**
   * Cached library api. It is filled by the first getLibraryApi call or by setLibraryApi, and
   * every call in this class goes through it.
   */
  private var libraryApi: SpsLibraryApi? = null

  /**
   * Heartbeat events from the last play response that had no pre-playout id. It is cleared when a
   * response with a pre-playout id arrives, and it is filled after initHeartbeatAfterPrefetch
   * succeeds.
   */
  private var playEvents: SpsBasePlayEvents? = null
  /**
   * Pending heartbeat init params from a play response that carried a pre-playout id. The success
   * branch of initHeartbeatAfterPrefetch and any later response without a pre-playout id clear it.
   */
  private var heartbeatParams: SpsInitHeartbeatParams? = null
  /**
   * Public and also replaced by setSkyLog; while it is null, every log?. call in this class is
   * skipped.
   */
  var log: SkyLog? = skyLog
  private val logTag: String = DefaultOVPIntegrationProviderImpl::class.java.simpleName

  /**
   * Reads spsLibraryAccessor.api only while nothing is cached; if the accessor yields null, the !!
   * throws NullPointerException on every call until an api is set.
   */
  private fun getLibraryApi(): SpsLibraryApi {
    if (libraryApi == null) {
      libraryApi = spsLibraryAccessor.api
    }
    return libraryApi!!
  }

  /**
   * Only stops any running heartbeat process in the library; the request argument is not read.
   */
  override fun registerSession(sessionItem: ContentPlaybackRequest) {
    getLibraryApi().stopHeartbeatProcess()
  }

  /**
   * Always throws NotImplementedError, so the callback is never invoked.
   */
  override fun fetchTransactions(transactionId: List<String>, callback: SingleShotCallback<ConfirmationResult, ServiceException>) {
    throw NotImplementedError(
      StringDecoder.decode(29741),
    )
  }

  /**
   * Passes the id to the library's notifyDownloadCancelled. Success hands back the same
   * transactionId, ignoring the response payload, and an error goes through toErrorInfo.
   */
  override fun confirmTransaction(transactionId: String, callback: SingleShotCallback<String, ServiceException>) {
    getLibraryApi().notifyDownloadCancelled(
      transactionId,
      object :
        SpsCallback<SpsCancelDLResponsePayload?> {
        override fun a(error: SpsError?) {
          callback.onError(error.toErrorInfo())
        }

        override fun c(response: SpsCancelDLResponsePayload?) {
          callback.onSuccess(transactionId)
        }
      },
    )
  }

  /**
   * Same shape as confirmTransaction, but the library call is notifyDownloadFinalised; success
   * echoes the transactionId.
   */
  override fun cancelTransaction(transactionId: String, callback: SingleShotCallback<String, ServiceException>) {
    getLibraryApi().notifyDownloadFinalised(
      transactionId,
      object :
        SpsCallback<SpsFinaliseDLResponsePayload?> {
        override fun a(error: SpsError?) {
          callback.onError(error.toErrorInfo())
        }

        override fun c(response: SpsFinaliseDLResponsePayload?) {
          callback.onSuccess(transactionId)
        }
      },
    )
  }

  /**
   * Requests a download token for contentId with the optional maturity rating. Success is handed
   * to handleDownloadToken, which throws instead of calling onError when the payload has no
   * endpoints.
   */
  override fun getContentRating(
    contentId: String,
    maturityRating: Int?,
    callback: SingleShotCallback<DownloadRequest2, ServiceException>,
  ) {
    getLibraryApi().getDownloadToken(
      contentId,
      maturityRating,
      object : SpsCallback<SpsInitDLResponsePayload?> {
        // A null response reaches handleDownloadToken and makes it throw ServiceException inside
        // this callback rather than reach callback.onError.
        override fun c(response: SpsInitDLResponsePayload?) {
          handleDownloadToken(contentId, response, callback)
        }

        override fun a(error: SpsError?) {
          callback.onError(error.toErrorInfo())
        }
      },
    )
  }

  /**
   * Same shape again with notifyDownloadDeleted; success echoes the transactionId.
   */
  override fun checkTransaction(transactionId: String, callback: SingleShotCallback<String, ServiceException>) {
    getLibraryApi().notifyDownloadDeleted(
      transactionId,
      object :
        SpsCallback<SpsDeleteDLResponsePayload?> {
        override fun a(error: SpsError?) {
          callback.onError(error.toErrorInfo())
        }

        override fun c(response: SpsDeleteDLResponsePayload?) {
          callback.onSuccess(transactionId)
        }
      },
    )
  }

  /**
   * Always throws NotImplementedError; the callback is never invoked.
   */
  override fun fetchPlayerStatus(callback: SingleShotCallback<PinRecord, Exception>) {
    throw NotImplementedError(
      StringDecoder.decode(29743),
    )
  }

  /**
   * Always throws NotImplementedError; none of the arguments are read.
   */
  override fun queryContentIds(
    status: BookingStatus,
    options: DaysSinceModified,
    callback: SingleShotCallback<List<String>, ServiceException>,
  ) {
    throw NotImplementedError(
      StringDecoder.decode(29747),
    )
  }

  /**
   * Requests a preview for the content id. The maturity rating is null when the metadata or its
   * user alias is missing, and device params come from the hardware capabilities.
   */
  override fun startSession(
    sessionItem: ContentPlaybackRequest,
    sessionMetadata: SessionMetadata?,
    callback: SingleShotCallback<PreviewRequest, Exception>,
    sessionCapabilities: HardwareCapabilities,
  ) {
    getLibraryApi().getPreview(
      sessionItem.contentIdValue,
      sessionMetadata?.userMetadataAlias?.personaMaturityRating,
      createDeviceParams(sessionItem, sessionCapabilities),
      createPreviewCallback(sessionItem.playbackType, callback),
    )
  }

  override fun getDrmLicense(
    drmType: DrmType,
    callback: SingleShotCallback<LicenceSession, Exception>,
  ) {
    // Always throws NotImplementedError; the callback is never invoked.
    throw NotImplementedError(
      StringDecoder.decode(29753),
    )
  }

  /**
   * Requests a live token using fixed null and false positional arguments. The PlayoutResponse
   * subtype produced by handlePlayResponse follows sessionItem.playbackType and is then cast to
   * the callback's type.
   */
  override fun playSession(
    sessionItem: ContentPlaybackRequest,
    sessionMetadata: SessionMetadata?,
    journeyContext: PlaybackTrigger?,
    isPrefetch: Boolean,
    callback: SingleShotCallback<LinearPlayout, Exception>,
    sessionCapabilities: HardwareCapabilities,
  ) {
    // Pin mode comes from the request through toPinMode and is passed straight to the library.
    val pinMode: SpsPinMode = sessionItem.toPinMode()
    getLibraryApi().getLiveToken(
      sessionItem.contentIdValue,
      null,
      pinMode,
      sessionMetadata?.userMetadataAlias?.personaMaturityRating,
      null,
      SpsCommonPlayoutParams(
        isPrefetch,
        journeyContext.toOvpJourneyContext(),
        null,
        createDeviceParams(sessionItem, sessionCapabilities),
        buildThirdParties(),
        false,
      ),
      false,
      createPlaybackCallback(sessionItem.playbackType, callback),
    )
  }

  /**
   * Requests a VOD token. The asset key is ProviderVariantId when the request has a provider
   * variant id, otherwise AssetId of the content id. For example, a variant "v1" sends
   * ProviderVariantId("v1"), while null sends AssetId(contentIdValue).
   */
  override fun prefetchSession(
    sessionItem: ContentPlaybackRequest,
    sessionMetadata: SessionMetadata?,
    journeyContext: PlaybackTrigger?,
    isPrefetch: Boolean,
    callback: SingleShotCallback<VodPlayout, Exception>,
    sessionCapabilities: HardwareCapabilities,
  ) {
    val pinMode: SpsPinMode = sessionItem.toPinMode()
    getLibraryApi().getVodToken(
      sessionItem.providerVariantIdValue?.let { ProviderVariantId(it) }
        ?: AssetId(sessionItem.contentIdValue),
      pinMode,
      sessionMetadata?.userMetadataAlias?.personaMaturityRating,
      null,
      SpsCommonPlayoutParams(
        isPrefetch,
        journeyContext.toOvpJourneyContext(),
        null,
        createDeviceParams(sessionItem, sessionCapabilities),
        buildThirdParties(),
        false,
      ),
      createPlaybackCallback(sessionItem.playbackType, callback),
    )
  }

  /**
   * Requests an event token with the same provider-variant-or-asset key choice as prefetchSession.
   */
  override fun loadSession(
    sessionItem: ContentPlaybackRequest,
    sessionMetadata: SessionMetadata?,
    journeyContext: PlaybackTrigger?,
    isPrefetch: Boolean,
    callback: SingleShotCallback<LiveEventRequest, Exception>,
    sessionCapabilities: HardwareCapabilities,
  ) {
    val pinMode: SpsPinMode = sessionItem.toPinMode()
    getLibraryApi().getEventToken(
      sessionItem.providerVariantIdValue?.let { ProviderVariantId(it) }
        ?: AssetId(sessionItem.contentIdValue),
      pinMode,
      sessionMetadata?.userMetadataAlias?.personaMaturityRating,
      SpsCommonPlayoutParams(
        isPrefetch,
        journeyContext.toOvpJourneyContext(),
        null,
        createDeviceParams(sessionItem, sessionCapabilities),
        buildThirdParties(),
        false,
      ),
      false,
      createPlaybackCallback(sessionItem.playbackType, callback),
    )
  }

  /**
   * Works from one of three states. If playEvents is set, heartbeats are scheduled at once. If
   * only heartbeatParams is set, the heartbeat is first initialised after prefetch and then
   * scheduled. If neither is set, nothing happens and the callback is never called.
   * sessionMetadata is not read.
   */
  override fun updateStreamPosition(
    ovpSessionItem: ContentPlaybackRequest,
    sessionMetadata: SessionMetadata,
    streamPosition: () -> Int,
    callback: SingleShotCallback<Unit, ServiceException>,
  ) {
    val events = playEvents
    if (events != null) {
      scheduleHeartbeat(events, streamPosition, callback)
    } else {
      val pendingParams = heartbeatParams
      if (pendingParams != null) {
        getLibraryApi().initHeartbeatAfterPrefetch(
          pendingParams,
          object :
            SpsCallback<SpsHeartbeatPayload> {
            // The error is turned into a ServiceException that carries the library error's
            // statusCode.
            override fun a(error: SpsError) {
              callback.onError(
                ServiceException(
                  StringDecoder.decode(29443),
                  error.statusCode,
                ),
              )
            }

            // Clearing the params and caching the new events means a later call takes the
            // playEvents branch and does not initialise again.
            override fun c(heartbeatPayload: SpsHeartbeatPayload) {
              heartbeatParams = null
              SpsBasePlayEvents(heartbeatPayload).also {
                playEvents = it
              }.run { scheduleHeartbeat(this, streamPosition, callback) }
            }
          },
        )
      }
    }
  }

  /**
   * Hands the library a lambda that reads streamPosition each time it is invoked. Only the error
   * override reports back, wrapping errorCode in a ServiceException; onSuccess is never called
   * from here.
   */
  private fun scheduleHeartbeat(
    playEvents: SpsBasePlayEvents,
    streamPosition: () -> Int?,
    callback: SingleShotCallback<Unit, ServiceException>,
  ) {
    getLibraryApi().scheduleHeartbeatProcess(
      playEvents,
      { streamPosition() },
      null,
      object : SpsHeartbeatCallback {
        override fun a(errorCode: String?) {
          callback.onError(ServiceException(StringDecoder.decode(29415), errorCode))
        }
      },
    )
  }

  /**
   * The Long bookmark is narrowed with toInt, which keeps only its low 32 bits; for example,
   * 3_000_000_000 becomes -1_294_967_296. Success reports Unit whatever the payload holds.
   */
  override fun updateBookmark(
    sessionItem: ContentPlaybackRequest,
    sessionMetadata: SessionMetadata,
    bookmark: Long,
    timestamp: Long,
    callback: SingleShotCallback<Unit, ServiceException>,
  ) {
    getLibraryApi().createBookmarkWithTimestampOverride(
      sessionItem.contentIdValue,
      bookmark.toInt(),
      timestamp,
      StringDecoder.decode(29761),
      object :
        SpsCallback<SpsCreateBookmarkResponsePayload> {
        override fun a(error: SpsError?) {
          callback.onError(error.toErrorInfo())
        }

        override fun c(response: SpsCreateBookmarkResponsePayload?) {
          callback.onSuccess(Unit)
        }
      },
    )
  }

  /**
   * Builds a new mutable list on each call, so no play request shares a list with another.
   */
  private fun buildThirdParties(): MutableList<SpsThirdParty> = mutableListOf(
    SpsThirdParty.COMSCORE,
    SpsThirdParty.CONVIVA,
    SpsThirdParty.FREEWHEEL,
  )

  /**
   * The first DeviceParams flag is always false. HDCP level, HDR types and DRM types are converted
   * by extension functions.
   */
  private fun createDeviceParams(
    sessionItem: ContentPlaybackRequest,
    sessionCapabilities: HardwareCapabilities,
  ): DeviceParams = DeviceParams(
    false,
    sessionCapabilities.getDrmHdcpLevel().toSpsVideoFormat(),
    sessionCapabilities.getHdrTypes().toSpsColourSpaces(),
    sessionCapabilities.getSupportedDrmTypes().toSpsCapabilities(),
  )

  /**
   * Logs the error or payload, then re-wraps the typed callback as
   * SingleShotCallback<PlayoutResponse> so that handlePlayResponse can serve every playout type.
   * Because of erasure, the cast to T is not checked when it runs here.
   */
  private fun <T : PlayoutResponse, P : SpsBasePlayResponsePayload<out SpsFormatPayload, out SpsEndpointPayloadWithAds>> createPlaybackCallback(
    assetType: PlaybackType,
    callback: SingleShotCallback<T, Exception>,
  ): SpsCallback<P> = object : SpsCallback<P> {
    override fun a(error: SpsError?) {
      log?.w(logTag, StringDecoder.decode(29418) + error)
      callback.onError(error.toErrorInfo())
    }

    override fun c(payload: P?) {
      @Suppress("UNCHECKED_CAST")
      val singleShotCallback = SingleShotCallback<PlayoutResponse, Exception>(
        onSuccess = { callback.onSuccess(it as T) },
        onError = { callback.onError(it) },
      )
      log?.d(logTag, StringDecoder.decode(29419) + payload)
      handlePlayResponse(payload, assetType, singleShotCallback)
    }
  }

  /**
   * Mirrors createPlaybackCallback for preview responses, handing them to handlePreviewResponse
   * with the same unchecked cast to T.
   */
  private fun <T : PlayoutResponse> createPreviewCallback(
    assetType: PlaybackType,
    callback: SingleShotCallback<T, Exception>,
  ): SpsCallback<SpsPreviewResponsePayload?> = object :
    SpsCallback<SpsPreviewResponsePayload?> {
    override fun a(error: SpsError?) {
      log?.w(logTag, StringDecoder.decode(29436) + error)
      callback.onError(error.toErrorInfo())
    }

    override fun c(payload: SpsPreviewResponsePayload?) {
      @Suppress("UNCHECKED_CAST")
      val singleShotCallback = SingleShotCallback<PlayoutResponse, Exception>(
        onSuccess = { callback.onSuccess(it as T) },
        onError = { callback.onError(it) },
      )
      log?.d(logTag, StringDecoder.decode(29437) + payload)
      handlePreviewResponse(payload, assetType, singleShotCallback)
    }
  }

  /**
   * A null payload or a null or empty endpointsArray throws ServiceException instead of calling
   * onError. Endpoint strings default to empty, and the content id falls back to the requested
   * contentId. protectionType is resolved with enum valueOf, which throws IllegalArgumentException
   * for an unknown name.
   */
  private fun handleDownloadToken(
    contentId: String,
    payload: SpsInitDLResponsePayload?,
    callback: SingleShotCallback<DownloadRequest2, ServiceException>,
  ) {
    val finalResponse = payload
      ?.takeIf { !it.endpointsArray.isNullOrEmpty() }
      ?: throw ServiceException(
        StringDecoder.decode(29698),
        PigeonUtils.concat(
          StringDecoder.decode(29697),
          contentId,
        ),
      )

    callback.onSuccess(
      DownloadRequest2(
        asset = PlaybackConfig.EndpointConfig(
          endpoints = finalResponse.endpointsArray.map { endpoint ->
            PlaybackConfig.Endpoint(
              url = endpoint.streamUrl.orEmpty(),
              adsUrl = StringDecoder.decode(29691),
              name = endpoint.cdnIdentifier.orEmpty(),
            )
          },
          format = finalResponse.run {
            // Transport, protection and container are stored as toString text; the colour space is
            // always Unknown for downloads.
            PlaybackConfig.StreamFormat(
              transport = assetTransport.toString(),
              protection = assetProtectionType.toString(),
              vCodec = assetVcodec.toVideoCodec(),
              aCodec = assetAcodec.toAudioCodec(),
              container = assetContainer.toString(),
              colorSpace = PlaybackConfig.VideoColorSpace.Unknown,
            )
          },
        ),
        transactionId = finalResponse.transactionId.orEmpty(),
        rating = finalResponse.rating,
        contentId = finalResponse.contentID ?: contentId,
        protection = finalResponse.protection.run {
          // Here deviceId is copied from the protection block's deviceId, unlike
          // handlePlayResponse, which fills it from contentRef.
          PlaybackConfig.LicenseRequest(
            type = OvpProtectionType
              .valueOf(protectionType)
              .toProtectionType(),
            assetId = assetId,
            licenceToken = licenceToken,
            userId = userId,
            licenceAcquisitionUrl = licenceAcquisitionUrl,
            deviceId = deviceId,
          )
        },
      ),
    )
  }

  /**
   * A null payload or empty endpoints ends in onError, with assetType.name appended to the
   * message. Otherwise the first endpoint becomes the active session and every endpoint is listed
   * with adsUrl set to null.
   */
  private fun handlePreviewResponse(
    payload: SpsPreviewResponsePayload?,
    assetType: PlaybackType,
    callback: SingleShotCallback<PlayoutResponse, Exception>,
  ) {
    if (payload == null) {
      callback.onError(
        ServiceException(
          StringDecoder.decode(29700),
          StringDecoder.decode(29699) + assetType.name,
        ),
      )
      return
    }

    // The return inside run is a non-local return, so it leaves handlePreviewResponse, not just
    // the lambda.
    val activeSession = payload.endpointsArray
      ?.takeIf { it.isNotEmpty() }
      ?.first()
      ?: run {
        callback.onError(
          ServiceException(
            StringDecoder.decode(29708),
            StringDecoder.decode(29707) + assetType.name,
          ),
        )
        return
      }

    callback.onSuccess(
      PreviewRequest(
        session = PlaybackConfig.StreamSession.ActiveSession(
          streamUrl = activeSession.streamUrl.orEmpty(),
        ),
        asset = PlaybackConfig.EndpointConfig(
          endpoints = payload.endpointsArray.map { endpoint ->
            PlaybackConfig.Endpoint(
              url = endpoint.streamUrl.orEmpty(),
              adsUrl = null,
              name = endpoint.cdnIdentifier.orEmpty(),
            )
          },
          format = payload.run {
            // A null container is replaced by a fixed decoded string; no colour space is passed
            // here.
            PlaybackConfig.StreamFormat(
              transport = assetTransport.toString(),
              protection = assetProtectionType.toString(),
              vCodec = assetVcodec.toVideoCodec(),
              aCodec = assetAcodec.toAudioCodec(),
              container = assetContainer ?: StringDecoder.decode(29706),
            )
          },
        ),
        rating = payload.rating,
        contentId = payload.contentId,
      ),
    )
  }

  /**
   * Checks the payload and endpoints as the preview path does. It then builds the session,
   * licence, endpoints, bookmark and analytics shared by all types, and picks the response subtype
   * by assetType.
   */
  private fun handlePlayResponse(
    payload: SpsBasePlayResponsePayload<out SpsFormatPayload, out SpsEndpointPayloadWithAds>?,
    assetType: PlaybackType,
    callback: SingleShotCallback<PlayoutResponse, Exception>,
  ) {
    if (payload == null) {
      callback.onError(
        ServiceException(
          StringDecoder.decode(29710),
          StringDecoder.decode(29709) + assetType.name,
        ),
      )
      return
    }

    // The non-local return in run leaves handlePlayResponse after reporting the empty-endpoints
    // error.
    val activeSession = payload.endpointsArray
      ?.takeIf { it.isNotEmpty() }
      ?.first()
      ?: run {
        callback.onError(
          ServiceException(
            StringDecoder.decode(29724),
            StringDecoder.decode(29723) + assetType.name,
          ),
        )
        return
      }

    // The active session takes both the stream URL and ads URL from the first endpoint only.
    val streamSession = PlaybackConfig.StreamSession.ActiveSession(
      streamUrl = activeSession.streamUrl.orEmpty(),
      adsUrl = activeSession.adsUrl,
    )

    // Protection type NONE gives DrmType.None with all fields null, and payload.protection is not
    // read. Other types are resolved through valueOf, which throws for a name that is not an enum
    // constant.
    val licenseRequest = if (payload.assetProtectionType == OvpProtectionType.NONE) {
      PlaybackConfig.LicenseRequest(
        type = DrmType.None,
        assetId = null,
        licenceToken = null,
        userId = null,
        licenceAcquisitionUrl = null,
      )
    } else {
      payload.protection.run {
        PlaybackConfig.LicenseRequest(
          type = OvpProtectionType
            .valueOf(protectionType)
            .toProtectionType(),
          assetId = assetId,
          licenceToken = licenceToken,
          userId = userId,
          licenceAcquisitionUrl = licenceAcquisitionUrl,
          deviceId = contentRef,
        )
      }
    }

    // Each endpoint keeps its own ads URL, and missing stream URLs or CDN ids become empty
    // strings.
    val endpointConfig = PlaybackConfig.EndpointConfig(
      endpoints = payload.endpointsArray.map {
        PlaybackConfig.Endpoint(
          url = it.streamUrl.orEmpty(),
          adsUrl = it.adsUrl,
          name = it.cdnIdentifier.orEmpty(),
        )
      },
      format = payload.run {
        // The colour space comes from the asset format and stays null-tolerant through the
        // optional chain; a null container falls back to a decoded constant.
        PlaybackConfig.StreamFormat(
          transport = assetTransport.toString(),
          protection = payload.assetProtectionType.toString(),
          vCodec = assetVcodec.toVideoCodec(),
          aCodec = assetAcodec.toAudioCodec(),
          container = assetContainer ?: StringDecoder.decode(29717),
          colorSpace = assetPayload.format
            ?.colorSpace
            .toVideoColorSpace(),
        )
      },
    )

    // The bookmark position is read as seconds and converted to milliseconds, so 90 gives
    // positionMS 90000; with no bookmark, bookmark is null.
    val bookmark = payload.bookMark?.run {
      PlaybackConfig.SeekPosition(
        positionMS = position.toDuration(DurationUnit.SECONDS).inWholeMilliseconds,
      )
    }

    // Missing analytics ids become empty strings, and the FreeWheel params come from
    // toContentParams.
    val analytics = PlaybackConfig.AnalyticsConfig(
      comscore = PlaybackConfig.UserContent(
        userId = payload.comscoreUserId.orEmpty(),
        contentId = payload.comscoreContentId.orEmpty(),
      ),
      conviva = PlaybackConfig.UserId(
        userId = payload.convivaUserId.orEmpty(),
      ),
      freewheel = payload.toContentParams(),
    )

    // Both values stay null when the payload lacks the field.
    val nielsenOptIn = payload.nielsenTrackingType?.toNielsenTracking()
    val ads = payload.adInstructions?.toAdSettings()

    // VOD and Clip both yield VodPlayout, and FullEventReplay reads the same VOD payload but
    // yields ReplayRequest. A payload whose class does not match the chosen cast throws
    // ClassCastException. Types without a branch leave the callback uncalled.
    when (assetType) {
      PlaybackType.VOD, PlaybackType.Clip -> {
        val vodPayload = payload as SpsPlayVodResponsePayload
        // prepareHeartbeat also updates playEvents and heartbeatParams, so every successful branch
        // resets the heartbeat state used by updateStreamPosition.
        val vodHeartbeat = prepareHeartbeat(vodPayload)
        callback.onSuccess(
          VodPlayout(
            session = streamSession,
            protection = licenseRequest,
            asset = endpointConfig,
            heartbeat = vodHeartbeat,
            thirdPartyData = analytics,
            rating = vodPayload.rating,
            bookmark = bookmark,
            contentId = vodPayload.contentID,
            nielsenTrackingType = nielsenOptIn,
            adInstructions = ads,
          ),
        )
      }

      PlaybackType.FullEventReplay -> {
        val replayPayload = payload as SpsPlayVodResponsePayload
        val replayHeartbeat = prepareHeartbeat(replayPayload)
        callback.onSuccess(
          ReplayRequest(
            session = streamSession,
            protection = licenseRequest,
            asset = endpointConfig,
            heartbeat = replayHeartbeat,
            thirdPartyData = analytics,
            rating = replayPayload.rating,
            bookmark = bookmark,
            contentId = replayPayload.contentID,
            nielsenTrackingType = nielsenOptIn,
            adInstructions = ads,
          ),
        )
      }

      PlaybackType.Linear -> {
        // A null containsMandatoryPinEvents on the live payload becomes false in the
        // LinearPlayout.
        val livePayload = payload as SpsPlayLiveResponsePayload
        callback.onSuccess(
          LinearPlayout(
            session = streamSession,
            protection = licenseRequest,
            asset = endpointConfig,
            heartbeat = prepareHeartbeat(livePayload),
            thirdPartyData = analytics,
            serviceKey = livePayload.channelID,
            containsMandatoryPinEvents = livePayload.containsMandatoryPinEvents ?: false,
            nielsenTrackingType = nielsenOptIn,
            adInstructions = ads,
          ),
        )
      }

      PlaybackType.SingleLiveEvent -> {
        val eventPayload = payload as SpsEventResponsePayload
        callback.onSuccess(
          LiveEventRequest(
            session = streamSession,
            protection = licenseRequest,
            asset = endpointConfig,
            heartbeat = prepareHeartbeat(eventPayload),
            thirdPartyData = analytics,
            contentId = eventPayload.contentID,
            durationMs = eventPayload.durationInMilliSeconds,
            rating = eventPayload.rating,
            nielsenTrackingType = nielsenOptIn,
            adInstructions = ads,
          ),
        )
      }

      // Download is not served through this path and always ends in onError.
      PlaybackType.Download -> {
        callback.onError(
          ServiceException(
            StringDecoder.decode(29722),
            StringDecoder.decode(29721) + assetType.name,
          ),
        )
      }

      else -> Unit
    }
  }

  /**
   * Returns a heartbeat config only when the response has no pre-playout id. Otherwise it saves
   * init params for updateStreamPosition and returns null. Either way it clears whichever of
   * playEvents or heartbeatParams does not apply.
   */
  private fun <T : SpsBasePlayResponsePayload<out SpsFormatPayload, out SpsEndpointPayloadWithAds>> prepareHeartbeat(payload: T): PlaybackConfig.HeartbeatConfig? {
    // With a pre-playout id, skip scheduling the heartbeat for now and store the params
    // so it can be initialised after the prefetch.
    return if (payload.session?.prePlayoutId != null) {
      playEvents = null

      // Each return null inside this block exits prepareHeartbeat before heartbeatParams is
      // assigned, so that field keeps whatever value it held.
      payload.session?.let {
        // Only VOD and event payloads supply a content id, and only live payloads supply a channel
        // id.
        val contentId = if (payload is SpsPlayVodResponsePayload) payload.contentID
        else if (payload is SpsEventResponsePayload) payload.contentID
        else null

        val channelId = if (payload is SpsPlayLiveResponsePayload) payload.channelID
        else null

        // callType follows the payload class. For example, a live payload gives LINEAR with its
        // channel id and a null content id.
        heartbeatParams = SpsInitHeartbeatParams(
          prePlayoutId = it.prePlayoutId ?: return null,
          contentToken = it.dcmMetadataToken ?: return null,
          callType = if (payload is SpsPlayVodResponsePayload) {
            SpsCallType.VOD
          } else if (payload is SpsEventResponsePayload) {
            SpsCallType.SINGLE_LIVE_EVENT
          } else if (payload is SpsPlayLiveResponsePayload) {
            SpsCallType.LINEAR
          } else {
            return null
          },
          contentId = contentId,
          channelId = channelId,
        )
      }
      // No heartbeat config is returned yet, because the events only exist after
      // initHeartbeatAfterPrefetch succeeds.
      null
    } else {
      // Drops any pending prefetch params so that updateStreamPosition schedules with the new
      // events instead.
      heartbeatParams = null
      // Payload classes other than the three handled ones throw IllegalStateException.
      playEvents = when (payload) {
        is SpsPlayVodResponsePayload -> payload.basePlayEvents
        is SpsPlayLiveResponsePayload -> payload.basePlayEvents
        is SpsEventResponsePayload -> payload.basePlayEvents
        else -> throw IllegalStateException(StringDecoder.decode(29727))
      }

      // Null when the events carry no heartbeat section; otherwise its frequency, allowed misses
      // and URL are copied.
      playEvents?.let {
        it.heartbeat?.run {
          PlaybackConfig.HeartbeatConfig(
            frequency = frequency,
            allowedMissed = allowedMissed,
            url = url,
          )
        }
      }
    }
  }

  /**
   * Replaces the logger; passing null silences all logging in this class.
   */
  fun setSkyLog(skyLog: SkyLog?) {
    log = skyLog
  }

  /**
   * Overrides the cached api, so all later calls use it and never read spsLibraryAccessor.
   */
  fun setLibraryApi(libraryApi: SpsLibraryApi) {
    this.libraryApi = libraryApi
  }
}
