/*
 * Saves the last playback position for a session and picks the path by session item type.
 * Downloaded items are written to the local offline database as an OfflineInfo row inside a
 * background block. VOD and full event replay streams are sent through the OVP session handler.
 * Both paths report through a SingleShotCallback, and OVP errors are wrapped in BookmarkException.
 * URL sessions and other playback types save nothing.
 */
package com.sky.core.player.sdk.bookmark

import app.error.ServiceException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.Bookmark
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.db.OfflineInfo
import com.sky.core.player.sdk.db.RoomDatabaseBase
import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import com.sky.core.player.sdk.util.ThreadScope
import org.kodein.di.DIAware
import org.kodein.di.instance
import strings.StringDecoder
import timing.TimeRange

/**
 * Service responsible for saving the bookmark, i.e. the last position in the stream,
 * for both regular and offline (downloaded) playback.
 */
internal class BookmarkService (injector: DIAware) {
    /**
     * Its startMs becomes the save time of each download bookmark.
     */
    private val sessionData: TimeRange by injector.instance()
    private val database: RoomDatabaseBase by injector.instance()

    private val ovpService: OvpSessionHandler by injector.instance()
    private val playerUtils: ThreadScope by injector.instance()

    /**
     * Only reports success, and the callback is invoked inside the background block after the row
     * has been written.
     */
    private fun bookmarkDownload(sessionItem: DownloadSessionItem, position: Long, completable: SingleShotCallback<Unit, BookmarkException>) {
        val downloadItem = sessionItem.item

        playerUtils.runInBackgroundBlocking {
            val bookmark = Bookmark(
                time = position,
                saveTime = sessionData.startMs
            )

            database.getDatabase().run {
                getOfflineInfoDao().insertOrReplace(
                    OfflineInfo(
                        contentId = downloadItem.contentIdentifier,
                        bookmark = bookmark.time.toInt(),
                        timestamp = bookmark.saveTime,
                        metadata = downloadItem.metaDataMap
                    )
                )
            }
            completable.onSuccess(Unit)
        }
    }

    private fun bookmarkPlayback(sessionItem: ContentPlaybackRequest, sessionMetaData: SessionMetadata, position: Long, completable: SingleShotCallback<Unit, BookmarkException>) {
        // Only VOD and FullEventReplay are bookmarked, and completable is never invoked for any
        // other playback type.
        when (sessionItem.playbackType) {
            PlaybackType.VOD,
            PlaybackType.FullEventReplay -> {
                // Adapts the OVP callback: success maps to Unit, and a ServiceException becomes a
                // BookmarkException that keeps the original error as its cause.
                ovpService.updateBookmark(sessionItem, sessionMetaData, position,
                    SingleShotCallback(
                        onSuccess = { completable.onSuccess.invoke(Unit) },
                        onError = { error: ServiceException -> completable.onError.invoke(BookmarkException(StringDecoder.decode(32583), error)) }
                    )
                )
            }
            else -> {}
        }
    }

    /**
     * Dispatches on the concrete SessionItem subtype. For a UrlSessionItem nothing is saved and
     * completable is not called.
     */
    fun saveBookmark(sessionItem: SessionItem, sessionMetadata: SessionMetadata, position: Long, completable: SingleShotCallback<Unit, BookmarkException>) {
        when (sessionItem) {
            is ContentPlaybackRequest -> {
                bookmarkPlayback(sessionItem, sessionMetadata, position, completable)
            }
            is DownloadSessionItem -> {
                bookmarkDownload(sessionItem, position, completable)
            }
            is UrlSessionItem -> {}
        }
    }
}
