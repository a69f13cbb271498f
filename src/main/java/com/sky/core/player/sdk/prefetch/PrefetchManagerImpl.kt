/*
 * Prefetches the opening stretch of a DASH or HLS stream into a shared media cache so playback can
 * start from it. prefetch maps the asset's transport to a MIME type, builds a DownloadHelper and
 * prepares it with a PrefetchDownloadHelperCallback. Once the helper is prepared, that callback
 * picks tracks, reports Loaded, then runs a segment downloader in a coroutine and reports Success
 * or Failure. clearCache works on the job, downloader and helper that the latest prefetch stored
 * in this instance's fields, so only the most recent prefetch can be cancelled through it.
 */
package com.sky.core.player.sdk.prefetch

import android.content.Context
import android.media.MediaDrm
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.Downloader
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import app.download.PlayoutResponse
import com.comcast.helio.api.player.trackselection.BitrateSelector
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import com.comcast.helio.offline.BookmarkDashDownloader
import com.comcast.helio.offline.DownloadTracker
import com.comcast.helio.source.ContentTypeMapper
import com.comcast.helio.source.dash.DashSegmentDownloader
import com.comcast.helio.source.dash.HelioDashManifestParser
import com.comcast.helio.source.hls.HlsCacheDownloadTask
import com.comcast.helio.source.hls.HlsPlaylistParserFactory
import com.sky.core.player.sdk.common.AudioTrackProvider
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.downloads.DownloadUtil
import com.sky.core.player.sdk.downloads.DownloadUtil.Companion.keySystem
import androidx.media3.exoplayer.offline.B
import com.sky.core.player.sdk.playerEngine.playerBase.HelioAudioTrackFilterAdapter
import com.sky.core.player.sdk.playerEngine.playerBase.PrefetchBitrateSelector
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.UrlUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.kodein.di.direct
import org.kodein.di.instance
import strings.StringDecoder
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

/**
 * Implementation of [PrefetchManager], whose job it is to read the DASH/HLS manifest,
 * select the audio/video tracks, and then download part of the stream, through a
 * [CacheDataSource.Factory], into the cache.
 */
class PrefetchManagerImpl(private val kodein: org.kodein.di.DI) : PrefetchManager {

  private val tag = PrefetchManagerImpl::class.java.simpleName

  /**
   * Set on every prefetch() call, and captured by that call's helper callback for the Loaded result.
   */
  private lateinit var manifestUrl: String
  /**
   * Each dependency is a Kodein delegate, so it is resolved from the container on first access
   * rather than at construction.
   */
  private val offlineManager: DownloadTracker by kodein.instance()
  private val downloads: DownloadUtil by kodein.instance()
  private val cache: CacheDataSource.Factory by kodein.instance(StringDecoder.decode(5801))
  private val cacheDirectory: File by kodein.instance(StringDecoder.decode(5802))
  private val coroutineScope: CoroutineScope by kodein.instance(StringDecoder.decode(5803))
  private val executor: Executor by kodein.instance(StringDecoder.decode(5804))
  private val playerBase: PrefetchBitrateSelector by kodein.instance()
  private val settings: UrlUtil by kodein.instance()

  /**
   * These four fields hold only the latest prefetch's objects; a new prefetch call overwrites
   * them, and clearCache acts on whatever they hold at that moment.
   */
  private var downloadHelper: DownloadHelper? = null
  private var activeDownload: BookmarkDashDownloader<*>? = null
  private var job: Job? = null
  private var eventListener: PrefetchEventListener? = null

  override fun prefetch(
    playoutResponse: PlayoutResponse,
    bookmarkMs: Long,
    cacheDurationFromBookmarkMs: Long,
    ssaiStreamUrl: String?,
    prefetchEventListener: PrefetchEventListener?,
    minVideoQualityCap: VideoQualityCap,
    enableAudioTrackFiltering: Boolean,
    capabilities: HardwareCapabilities,
    callback: (PrefetchResult) -> Unit
  ) {
    // A new CacheReadTracker is installed on the shared cache factory on every prefetch call.
    cache.setEventListener(CacheReadTracker())
    eventListener = prefetchEventListener
    // An SSAI stream URL, when given, wins over the session's stream URL for both the helper and
    // the Loaded result.
    manifestUrl = ssaiStreamUrl ?: playoutResponse.session.streamUrl

    val sourceType = playoutResponse.asset?.format?.transport
    // Only three transport values map to a MIME type; any other value, or a missing asset or
    // format, leaves mimeType null.
    val mimeType = when (sourceType) {
      StringDecoder.decode(5814) -> StringDecoder.decode(5815)
      StringDecoder.decode(5816) -> StringDecoder.decode(5817)
      StringDecoder.decode(5818) -> StringDecoder.decode(5819)
      else -> null
    }

    // Unknown transports fail fast through the callback without touching the download helper or
    // the selector.
    if (sourceType == null || mimeType == null) {
      val message = StringBuilder(StringDecoder.decode(5822)).append(sourceType).toString()
      callback.invoke(PrefetchResult.Failure(IllegalArgumentException(message)))
      return
    }

    // The media item uses the URI resolved by UrlUtil, while the helper below is given the raw
    // manifestUrl.
    val mediaItem = MediaItem.Builder()
      .setUri(settings.resolveUri(manifestUrl))
      .setMimeType(ContentTypeMapper.mapContentType(mimeType))
      .build()

    val audioTrackFilter = if (enableAudioTrackFiltering) HelioAudioTrackFilterAdapter(
      kodein.direct.instance<HardwareCapabilities, AudioTrackProvider>(arg = capabilities),
      capabilities
    ) else null

    // The track selector factory is passed as a lambda, so the audio filter built above is applied
    // when the helper creates its selector.
    downloadHelper = offlineManager.createDownloadHelper(
      manifestUrl,
      mimeType,
      playoutResponse.protection.type.keySystem,
      { trackSelectionFactory -> createTrackSelectionFactory(audioTrackFilter, trackSelectionFactory) }
    )

    // The bitrate floor is set on the same selector that is passed as trackSelector below, so it
    // is in place before onPrepared runs track selection.
    playerBase.minBitrate = 700000
    downloadHelper?.prepare(
      PrefetchDownloadHelperCallback(
        contentId = playoutResponse.contentId,
        sourceType = mimeType,
        mediaItem = mediaItem,
        bookmarkMs = bookmarkMs,
        cacheDurationMs = cacheDurationFromBookmarkMs,
        minVideoQualityCap = minVideoQualityCap,
        trackSelector = playerBase,
        callback = callback
      )
    )
  }

  /**
   * Build the track selector used by the download helper, with the optional audio track filter
   *
   * @param selector The audio track filter configured for the device's capabilities, or null
   * @param trackSelectionFactory The factory for the track selections
   * @return A [HelioTrackSelector] with the default download track selector parameters
   */
  private fun createTrackSelectionFactory(
    selector: HelioAudioTrackFilterAdapter?,
    trackSelectionFactory: ExoTrackSelection.Factory
  ): DefaultTrackSelector {
    val context = kodein.direct.instance<Context>(StringDecoder.decode(5807))

    val parameters = DownloadHelper.getDefaultTrackSelectorParameters(context)

    return HelioTrackSelector(
      context,
      parameters,
      trackSelectionFactory,
      selector
    )
  }

  /**
   * Callback to receive downloads components from the source mediaItem.
   *
   * @param contentId The content Id for diagnostics
   * @param sourceType The MIME type of the source mediaItem (DASH or HLS)
   * @param mediaItem The source mediaItem with metadata
   * @param bookmarkMs The bookmark position to download from
   * @param cacheDurationMs The duration to cache from the bookmark
   * @param minVideoQualityCap The minimum video quality cap for the track selection
   * @param trackSelector The track selection Callback
   * @param callback A callback to receive the result
   */
  inner class PrefetchDownloadHelperCallback(
    private val contentId: String?,
    private val sourceType: String,
    private val mediaItem: MediaItem,
    private val bookmarkMs: Long,
    private val cacheDurationMs: Long,
    private val minVideoQualityCap: VideoQualityCap,
    private val trackSelector: BitrateSelector,
    private val callback: (PrefetchResult) -> Unit
  ) : DownloadHelper.Callback {
    /**
     * Copied when the callback is constructed, so a later prefetch that reassigns manifestUrl
     * cannot change the URL this callback reports.
     */
    private val requestedManifestUrl: String = manifestUrl

    override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
      // The scheme comes from the item's DRM configuration; when that is absent the scheme is null
      // and drmType falls to None.
      val uuid = mediaItem.localConfiguration?.drmConfiguration?.scheme
      val drmType = when (uuid) {
        C.WIDEVINE_UUID -> DrmType.Widevine
        C.PLAYREADY_UUID -> DrmType.PlayReady
        else -> DrmType.None
      }

      val tracks = downloads.selectDownloadableTracks(
        helper,
        drmType,
        kodein.direct.instance<MediaDrm>(),
        false,
        minVideoQualityCap,
        emptySet()
      )
      // SingleShotCallback routes the track choice to exactly one of the two branches below.
      PrefetchTrackSelector(trackSelector).selectTracks(
        tracks = tracks,
        selection = SingleShotCallback(
          onSuccess = { selectedTracks ->
            val selections = helper.B(
              downloads.createTrackMap(selectedTracks)
            ).getDownloadRequest(null).streamKeys
            val result = PrefetchContentUrl(requestedManifestUrl)
            val primaryMediaItem = mediaItem.buildUpon()
              .setStreamKeys(selections)
              .build()
            callback.invoke(PrefetchResult.Loaded(result))

            val prefetchDownloader = buildDownloader(primaryMediaItem, sourceType)
            activeDownload = prefetchDownloader

            job = coroutineScope.launch {
              // runCatching catches any Throwable from the download, including cancellation
              // exceptions, and turns it into a Failure after releasing the helper.
              val downloadResult = runCatching {
                // prefetchDownloader is null when the MIME type matches neither downloader branch;
                // requireNotNull then throws, and the error is reported as a Failure.
                val downloader = requireNotNull(
                  prefetchDownloader
                ) {
                  StringDecoder.decode(1255)
                }
                downloader.downloadWithListener(PrefetchProgressLogger(tag, contentId))
              }.onFailure { cause ->
                helper.release()
                callback.invoke(PrefetchResult.Failure(cause))
              }
              // On success the helper is released and Success carries the same URL object already
              // sent with Loaded.
              if (downloadResult.isSuccess) {
                helper.release()
                callback.invoke(PrefetchResult.Success(result))
              }
            }
          },
          onError = { exception: Exception ->
            helper.release()
            callback.invoke(PrefetchResult.Failure(exception))
          }
        )
      )
    }

    /**
     * Returns a DASH or HLS downloader keyed on the MIME type, or null for anything else; both
     * variants share the outer cache factory and executor, this callback's bookmark and duration,
     * and a fixed 10000 ms pre-bookmark padding.
     */
    private fun buildDownloader(
      mediaItem: MediaItem,
      sourceType: String
    ): BookmarkDashDownloader<*>? {
      return when (sourceType) {
        StringDecoder.decode(38669) -> DashSegmentDownloader(
          mediaItem = mediaItem,
          manifestParser = HelioDashManifestParser(null),
          cacheDataSourceFactory = cache,
          executor = executor,
          bookmarkMs = bookmarkMs,
          preBookmarkPaddingMs = 10000L,
          prefetchCacheDurationMs = cacheDurationMs
        )
        StringDecoder.decode(38670) -> HlsCacheDownloadTask(
          mediaItem = mediaItem,
          manifestParser = HlsPlaylistParserFactory(null).createPlaylistParser(),
          cacheDataSourceFactory = cache,
          executor = executor,
          bookmarkMs = bookmarkMs,
          preBookmarkPaddingMs = 10000L,
          prefetchCacheDurationMs = cacheDurationMs
        )
        else -> null
      }
    }

    /**
     * A preparation failure releases the helper and reports Failure; no downloader or job is
     * created in that case.
     */
    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
      helper.release()
      callback.invoke(PrefetchResult.Failure(e))
    }
  }

  /**
   * Cancels the current job, optionally clears cached data, then cancels the active downloader and
   * releases the helper.
   */
  override fun clearCache(removeCachedResource: Boolean) {
    CvLogger.debug(tag) { StringBuilder(StringDecoder.decode(38410)).append(removeCachedResource).toString() }

    job?.cancel()

    if (removeCachedResource) {
      // Removal runs in a launched coroutine, so it can finish after the cancel and release calls
      // below have already returned.
      coroutineScope.launch {
        activeDownload?.remove()
        // The cache directory is deleted recursively only when it exists and is a directory.
        cacheDirectory.takeIf(File::isDirectory)
          ?.deleteRecursively()
      }
    }
    activeDownload?.cancel()
    downloadHelper?.release()
  }

  /**
   * Listener to receive the download prefetch progress
   *
   * @param tag The tag to log with
   * @param prefetchDescription The content Id for diagnostic purposes
   */
  inner class PrefetchProgressLogger(
    private val tag: String,
    private val prefetchDescription: String? = null
  ) : Downloader.ProgressListener {

    /**
     * Tracks the last whole percent reported, so logging and listener updates happen at most once
     * per percentage point.
     */
    private var lastReportedPercent: Int = 0
    private var bytesDownloaded: Long = 0

    override fun onProgress(contentLength: Long, bytesRead: Long, percentDownloaded: Float) {
      // The fraction is truncated, for example 42.7 becomes 42.
      val percent: Int = percentDownloaded.toInt()
      // Holds the latest cumulative bytesRead value, for the log line only.
      bytesDownloaded = bytesRead
      // With lastReportedPercent at 41, a reading of 41.9 truncates to 41 and is skipped, while
      // 42.0 gives 42 and is reported; once at 100 or more, every callback reports.
      if (percent - lastReportedPercent >= 1 || percent >= 100) {
        val contentIdentified = prefetchDescription?.let { contentId ->
          StringBuilder(StringDecoder.decode(29296))
            .append(contentId)
            .append(StringDecoder.decode(29297))
            .toString()
        } ?: StringDecoder.decode(29298)

        CvLogger.debug(tag) {
          StringBuilder(StringDecoder.decode(29295))
            .append(
              contentIdentified
            )
            .append(StringDecoder.decode(29299))
            .append(percent)
            .append(StringDecoder.decode(29300))
            .append(
              bytesDownloaded
            )
            .append(StringDecoder.decode(29301))
            .append(bytesRead).toString()
        }
        lastReportedPercent = percent
        // eventListener is read from the outer instance at call time, so progress goes to the
        // listener set by the most recent prefetch call.
        eventListener?.onProgress(
          item = prefetchDescription,
          progress = percent
        )
      }
    }
  }
}
