/*
 * Routes playback session requests, by the session item's concrete type and playback type, to the
 * integration provider, to a response built at once from URLs, or to a response built from locally
 * stored download data. Transaction and rating calls pass straight through to the provider.
 * Bookmark updates for content items go into an unbounded channel, and a debounce stage turns
 * bursts of them into one flush of the latest request. updateStreamPosition must run for a content
 * item before updateBookmark has a channel to send into, and registerSession cancels that channel.
 * The clock, database and coroutine scope are resolved from the DI container on first use.
 */
package com.sky.core.player.sdk.ovpService

import app.download.DownloadRequest
import app.download.DownloadRequest2
import app.download.PlaybackConfig.EndpointConfig
import app.download.PlaybackConfig.LicenseRequest
import app.download.PlaybackConfig.SeekPosition
import app.download.PlaybackConfig.StreamSession.ActiveSession
import app.download.PlaybackConfig.StreamFormat
import app.download.PlayoutResponse
import app.error.ServiceException
import timing.TimeRange
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.db.RoomDatabaseBase
import com.sky.core.player.sdk.sessionController.SessionState2
import com.sky.core.player.sdk.util.HardwareCapabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

class OVPServiceImpl(
    private val ovpIntegrationProvider: OvpIntegrationProvider,
    private val kodein: DI
) : OvpSessionHandler {
    override fun confirmTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    ) {
        ovpIntegrationProvider.confirmTransaction(transactionId, callback)
    }

    override fun registerSession(sessionItem: SessionItem) {
        // Only content requests are registered; cancelling the channel here drops bookmarks still
        // queued for earlier content, and later updateBookmark calls are ignored until
        // updateStreamPosition builds a new channel.
        if (sessionItem is ContentPlaybackRequest) {
            ovpIntegrationProvider.registerSession(sessionItem)
            cancelBookmarkChannel()
        }
    }

    override fun cancelTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    ) {
        ovpIntegrationProvider.cancelTransaction(transactionId, callback)
    }

    override fun getContentRating(
        contentID: String,
        maturityRating: Int?,
        callback: SingleShotCallback<DownloadRequest2, ServiceException>
    ) {
        ovpIntegrationProvider.getContentRating(contentID, maturityRating, callback)
    }

    override fun checkTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>
    ) {
        ovpIntegrationProvider.checkTransaction(transactionId, callback)
    }

    override fun startSession(
        sessionItem: SessionItem,
        sessionOptions: PlayerConfiguration,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger?,
        isPrefetch: Boolean,
        completable: SingleShotCallback<PlayoutResponse, Exception>
    ) {
        // URL items need no provider call, so their response is built synchronously; content and
        // download items go through their own dispatchers.
        when (sessionItem) {
            is ContentPlaybackRequest -> dispatchStreamItem(
                completable,
                sessionItem,
                sessionOptions,
                sessionMetadata,
                journeyContext,
                isPrefetch
            )
            is UrlSessionItem -> deliverResult(completable, sessionItem)
            is DownloadSessionItem -> dispatchDownloadItem(sessionItem, sessionMetadata, completable)
        }
    }

    override fun updateBookmark(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata,
        streamPositionMs: Long,
        callback: SingleShotCallback<Unit, ServiceException>
    ) {
        // The field is read once into a local so the null and closed checks and the send all use
        // the same channel.
        val channel = bookmarkChannel
        // If there is no debounce channel setup, this isn't likely a content item, do not update bookmark, i.e. return
        if (channel == null || (channel.isClosedForReceive)) return

        // The timestamp is captured when the request is queued, not when the debounced flush runs
        // up to ten seconds later.
        val timestamp = clock.startMs
        // On an unlimited channel trySend does not suspend, and its result is ignored.
        channel.trySend(BookmarkRequest(sessionItem, sessionMetadata, streamPositionMs, timestamp, callback))
    }

    override fun updateStreamPosition(
        sessionItem: SessionItem,
        sessionMetadata: SessionMetadata,
        streamPosition: () -> Int,
        callback: SingleShotCallback<Unit, ServiceException>
    ) {
        when (sessionItem) {
            is ContentPlaybackRequest -> {
                // Pass the call to the integration provider and also set up the debounce channel
                ovpIntegrationProvider.updateStreamPosition(sessionItem, sessionMetadata, streamPosition, callback)
                // Every position update replaces the bookmark channel, so bookmark requests still
                // pending in the old one are discarded.
                setUpBookmarkDebounceChannel()
            }

            is UrlSessionItem -> {
                // URL and download items have nothing to report to the provider and complete at
                // once.
                callback.onSuccess(Unit)
            }

            is DownloadSessionItem -> {
                callback.onSuccess(Unit)
            }
        }
    }

    private fun dispatchDownloadItem(
        sessionItem: DownloadSessionItem,
        sessionMetadata: SessionMetadata?,
        completable: SingleShotCallback<PlayoutResponse, Exception>
    ) {
        // Without a DRM type no license request can be built, so the session fails before any
        // other lookup.
        val drmType = sessionItem.getDrmType()
            ?: return completable.onError(IllegalAccessException(cl.i_2.a(29595))) // Stop the session
        val downloadItem = sessionItem.item

        val assetIdentifier = downloadItem.assetIdentifier
        // The license URL comes from the merged metadata and is null when that metadata or the key
        // is missing.
        val licenseAcquisitionUrl = downloadItem.getMergedMetaData()?.get(cl.i_2.a(29596))
        val licenseRequest =
            LicenseRequest(type = drmType, assetId = assetIdentifier, null, null, licenceAcquisitionUrl = licenseAcquisitionUrl)
        val streamSession = ActiveSession(downloadItem.url)
        // The stored offline row is looked up by content identifier; with no row the response
        // carries no bookmark, so playback is not told where to seek.
        val storedState = database.getDatabase().getOfflineInfoDao().get(downloadItem.contentIdentifier)
        val seekPosition = if (storedState != null) {
            SeekPosition(storedState.bookmark.toLong())
        } else {
            null
        }
        // The endpoint list is left empty because the stream URL travels in the session object
        // instead.
        val endpointConfig = EndpointConfig(
            endpoints = listOf(),
            format = StreamFormat(transport = downloadItem.transportType.name)
        )

        // Only the Download playback type produces a response; any other type fails with its name
        // appended to the message.
        when (sessionItem.playbackType) {
            PlaybackType.Download -> {
                completable.onSuccess(
                    DownloadRequest(
                        session = streamSession,
                        protection = licenseRequest,
                        asset = endpointConfig,
                        contentId = downloadItem.contentIdentifier,
                        recordId = sessionItem.recordId,
                        offlineData = downloadItem.getMergedMetaData(),
                        bookmark = seekPosition
                    )
                )
            }

            else -> {
                completable.onError(IllegalAccessException(cl.i_2.a(29597) + sessionItem.playbackType.name))
            }
        }
    }

    private fun dispatchStreamItem(
        completable: SingleShotCallback<PlayoutResponse, Exception>,
        sessionItem: ContentPlaybackRequest,
        sessionOptions: PlayerConfiguration,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger?,
        isPrefetch: Boolean
    ) {
        // The provider receives a fresh callback that forwards both outcomes to the caller's
        // completable.
        val callback = SingleShotCallback<PlayoutResponse, Exception>(
            onSuccess = { completable.onSuccess(it) },
            onError = { completable.onError(it) })

        val sessionState = SessionState2(sessionItem, sessionOptions)
        // Hardware capabilities are resolved from the container with the session state as
        // argument, so they reflect this item and its options.
        val capability: HardwareCapabilities = kodein.direct.instance(arg = sessionState, tag = cl.i_2.a(29598))

        // VOD, Clip and FullEventReplay use prefetchSession, Linear uses playSession, Preview uses
        // startSession and SingleLiveEvent uses loadSession; every other type fails at once.
        when (sessionItem.playbackType) {
            PlaybackType.VOD,
            PlaybackType.Clip,
            PlaybackType.FullEventReplay -> {
                ovpIntegrationProvider.prefetchSession(
                    sessionItem,
                    sessionMetadata,
                    journeyContext,
                    isPrefetch,
                    callback,
                    capability
                )
            }
            PlaybackType.Linear -> {
                ovpIntegrationProvider.playSession(
                    sessionItem,
                    sessionMetadata,
                    journeyContext,
                    isPrefetch,
                    callback,
                    capability
                )
            }
            PlaybackType.Preview -> {
                ovpIntegrationProvider.startSession(sessionItem, sessionMetadata, callback, capability)
            }
            PlaybackType.SingleLiveEvent -> {
                ovpIntegrationProvider.loadSession(
                    sessionItem,
                    sessionMetadata,
                    journeyContext,
                    isPrefetch,
                    callback,
                    capability
                )
            }

            else -> {
                completable.onError(IllegalAccessException(cl.i_2.a(29599) + sessionItem.playbackType.name))
            }
        }
    }

    private fun deliverResult(
        completable: SingleShotCallback<PlayoutResponse, Exception>,
        sessionItem: UrlSessionItem
    ) {
        // Only IllegalArgumentException from building the response is turned into an error
        // callback; other exceptions reach the caller.
        try {

            completable.onSuccess(
                PlayoutResponse.createFromUrls(
                    sessionItem.manifestUrls,
                    sessionItem.playbackType,
                    sessionItem.drmType,
                    sessionItem.licenseAcquisitionUrl
                )
            )
        } catch (exception: IllegalArgumentException) {
            completable.onError(exception)
        }
    }

    /**
     * Bundles every argument of one bookmark update so it can travel through the channel as a
     * single element and be flushed later unchanged.
     */
    data class BookmarkRequest(
        val sessionItem: ContentPlaybackRequest,
        val sessionMetadata: SessionMetadata,
        val bookmark: Long,
        val timestamp: Long,
        val callback: SingleShotCallback<Unit, ServiceException>,
    )

    /**
     * Sends the request's original enqueue timestamp to the provider, not the flush time.
     */
    private fun flushBookmark(request: BookmarkRequest) {
        ovpIntegrationProvider.updateBookmark(
            request.sessionItem,
            request.sessionMetadata,
            request.bookmark,
            request.timestamp,
            request.callback
        )
    }

    /**
     * Example with a 10000 ms interval: requests at 0 s, 3 s and 6 s keep restarting the timer, so
     * only the 6 s request is emitted, at 16 s.
     */
    private fun <T> ReceiveChannel<T>.debounce(timeMs: Long): ReceiveChannel<T> {
        // If there is an onReceive for an element, onTimeout is held off for another 'timeMs' duration
        // After a timeout, send the latest value and, if the source channel is still open, wait for its next value
        // Then repeat
        val output = Channel<T>(Channel.CONFLATED)
        scope.launch {
            // Waits for the first element before any timer starts, so an idle channel emits
            // nothing.
            var lastValue = this@debounce.receive()
            do {
                val shouldRetry = select<Boolean> {
                    onTimeout(timeMs) {
                        output.trySend(lastValue)
                        if (!this@debounce.isClosedForReceive) {
                            // After emitting, this blocks until a new element arrives, so the
                            // timer never runs while the source is quiet.
                            lastValue = this@debounce.receive()
                        }
                        true
                    }
                    // Reset the timeout countdown with each new onReceive event
                    this@debounce.onReceive {
                        lastValue = it
                        true
                    }
                }
            } while (shouldRetry)
        }.invokeOnCompletion { output.close() }
        return output
    }

    private var bookmarkChannel: Channel<BookmarkRequest>? = null

    /**
     * Cancelling first means at most one channel in this object accepts bookmarks at a time.
     */
    private fun setUpBookmarkDebounceChannel() {
        cancelBookmarkChannel()
        bookmarkChannel = Channel(Channel.UNLIMITED)
        scope.launch {
            bookmarkChannel?.let { channel ->
                val debouncedBookmarks = channel.debounce(bookmarkDebounceInterval)
                // Each debounced element is flushed in order on the injected scope.
                debouncedBookmarks.consumeEach { element ->
                    flushBookmark(element)
                }
            }
        }
    }

    private fun cancelBookmarkChannel() {
        // The field is not cleared, so updateBookmark relies on the closed check to skip a
        // cancelled channel.
        bookmarkChannel?.cancel()
    }


    /**
     * These delegates resolve their instances from the container on first access, not at
     * construction.
     */
    private val clock: TimeRange by kodein.instance()
    private val database: RoomDatabaseBase by kodein.instance()
    private val scope: CoroutineScope by kodein.instance(tag = cl.i_2.a(29594))

    companion object {
        // The quiet period in milliseconds that must pass with no new bookmark request before the
        // latest one is flushed.
        private const val bookmarkDebounceInterval = 10000L
        const val ZERO_TIMESTAMP = 0L
    }
}
