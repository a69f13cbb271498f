package com.comcast.helio.offline

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadCursor
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.offline.DownloadTrackSelectorFactory
import androidx.media3.exoplayer.offline.withTrackSelector
import com.comcast.helio.drm.DrmScheme
import com.comcast.helio.drm.uuid
import com.comcast.helio.source.ContentTypeMapper
import com.comcast.helio.source.dash.HelioDashManifestParser

/**
 * Tracks downloads and notifies listeners as they change.
 */
class DownloadTracker(
    private val context: Context,
    private val serviceClass: Class<out HelioDownloadService>,
    private val dataSourceFactory: HttpDataSource.Factory,
    private val downloadManager: DownloadManager,
) {

    // Callbacks for added and changed downloads
    interface DownloadListener2 {

        fun onDownloadAdded(download: Download)

        fun onDownloadChanged(download: Download)
    }

    /**
     * A set, so a listener added twice is notified once; addListener and removeListener return
     * whether the set changed.
     */
    private val listeners = mutableSetOf<DownloadListener2>()

    private val listener = object : DownloadManager.Listener {
        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?,
        ) {
            // Every change callback is reported as a change, whatever finalException holds; the
            // exception itself is not passed to listeners.
            notifyDownloadChanged(download)
        }
    }

    fun notifyDownloadAdded(download: Download) {

        listeners.forEach {
            it.onDownloadAdded(download)
        }
    }

    fun notifyDownloadChanged(download: Download) {
        listeners.forEach {
            it.onDownloadChanged(download)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below listener; moved above it, a null listener would be handed over.
     */
    init {
        downloadManager.addListener(listener)
    }

    /**
     * Start downloading.
     * @param downloadRequest Fill in the ID and other parameters here.
     */
    fun addDownload(downloadRequest: DownloadRequest) {
        DownloadService.sendAddDownload(context, serviceClass, downloadRequest, false)
    }

    /**
     * Create a download helper for the given content.
     * @param contentUri URI of the manifest to download
     * @param contentType type of the content; selects how the helper is built
     * @param keySystem key system for the DRM configuration, or null for the default
     * @param trackSelectorFactory passed on to the download helper
     * @return the download helper for the content; other content types throw
     */
    fun createDownloadHelper(
        contentUri: String,
        contentType: String,
        keySystem: DrmScheme?,
        trackSelectorFactory: DownloadTrackSelectorFactory
    ): DownloadHelper {
        // Renderers factory handed to the download helper
        val renderersFactory = CustomRenderersFactory(context)
        // set the extension renderer mode
        renderersFactory.setExtensionRendererMode(2)

        // When keySystem is null, Widevine's UUID is used as the DRM UUID.
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(contentUri))
            .setDrmConfiguration(MediaItem.DrmConfiguration.Builder(keySystem?.uuid ?: C.WIDEVINE_UUID).build())
            .setMimeType(ContentTypeMapper.mapContentType(contentType))
            .build()

        // Only the two matched content types build a helper; any other type throws
        // IllegalArgumentException with the type appended to the message.
        return when (contentType) {
            cl.i_2.a(22766) -> {
                val upstreamFactory = DefaultDataSource.Factory(context, dataSourceFactory)
                val dataSource = DefaultDashChunkSource.Factory(upstreamFactory)
                val mediaSourceFactory =
                    DashMediaSource.Factory(dataSource, dataSourceFactory).apply {
                        setManifestParser(HelioDashManifestParser(null))
                    }
                DownloadHelper.Factory()
                    .setRenderersFactory(renderersFactory)
                    .setTrackSelectionParameters(DownloadHelper.getDefaultTrackSelectorParameters(context))
                    .create(mediaSourceFactory.createMediaSource(mediaItem))
                    .withTrackSelector(trackSelectorFactory)
            }
            cl.i_2.a(22767) -> {
                DownloadHelper.Factory()
                    .setRenderersFactory(renderersFactory)
                    .setDataSourceFactory(dataSourceFactory)
                    .setDrmSessionManager(null)
                    .setTrackSelectionParameters(DownloadHelper.getDefaultTrackSelectorParameters(context))
                    .create(mediaItem)
                    .withTrackSelector(trackSelectorFactory)
            }
            else -> {
                throw IllegalArgumentException(
                    cl.i_2.a(22768) + contentType
                )
            }
        }
    }

    fun removeListener(cb: DownloadListener2): Boolean {
        return listeners.remove(cb)
    }

    fun getDownloads(): List<Download> {
        val downloads = mutableListOf<Download>()
        // use closes the cursor even if reading a row throws; an empty cursor (moveToFirst false)
        // yields an empty list.
        downloadManager.downloadIndex.getDownloads().use { cursor: DownloadCursor ->
            if (cursor.moveToFirst()) {
                do {
                    downloads.add(cursor.download)
                } while (cursor.moveToNext())
            }
        }
        return downloads
    }

    fun getDownload(contentId: String): Download? {
        return downloadManager.downloadIndex.getDownload(contentId)
    }

    fun isDownloaded(contentId: String): Boolean {
        // An unknown contentId counts as not downloaded, and only a completed download counts as
        // downloaded.
        return getDownload(contentId)?.let {
            when (it.state) {
                Download.STATE_COMPLETED -> true
                else -> false
            }
        } ?: false
    }

    fun retryDownload(contentId: String) {
        getDownload(contentId)?.let {
            // Only a download in state 4 is re-sent, with its stored request; any other state
            // or an unknown id does nothing.
            if (it.state == 4) {
                DownloadService.sendAddDownload(context, serviceClass, it.request, false)
            }
        }
    }

    fun removeDownload(contentId: String) {
        DownloadService.sendRemoveDownload(context, serviceClass, contentId, false)
    }

    fun clearStopReason(contentId: String) {
        DownloadService.sendSetStopReason(context, serviceClass, contentId, -1, false)
    }

    /**
     * Same call as clearStopReason with null in place of an id; the resume functions differ only
     * in passing 0 instead of -1.
     */
    fun clearAllStopReasons() {
        DownloadService.sendSetStopReason(context, serviceClass, null, -1, false)
    }

    /**
     * Stops a download until resumeDownload, as the SDK's download manager calls it: any stop
     * reason but 0 holds a download, and resumeDownload sets 0 again.
     */
    fun pauseDownload(contentId: String) {
        DownloadService.sendSetStopReason(context, serviceClass, contentId, 1, false)
    }

    fun resumeDownload(contentId: String) {
        DownloadService.sendSetStopReason(context, serviceClass, contentId, 0, false)
    }

    fun resumeAll() {
        DownloadService.sendSetStopReason(context, serviceClass, null, 0, false)
    }

    fun addListener(cb: DownloadListener2): Boolean {
        return listeners.add(cb)
    }
}
