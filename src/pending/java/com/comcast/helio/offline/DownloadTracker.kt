package com.comcast.helio.offline

import android.content.Context
import android.net.Uri
import androidx.media3.common.A_2
import androidx.media3.common.j_2
import androidx.media3.datasource.z_2
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.offline.c_2
import androidx.media3.exoplayer.offline.d_2
import androidx.media3.exoplayer.offline.h_2
import androidx.media3.exoplayer.offline.l_2
import androidx.media3.exoplayer.offline.p_2
import androidx.media3.exoplayer.offline.q_2
import com.comcast.helio.drm.KeySystem
import com.comcast.helio.drm.toUuid
import com.comcast.helio.source.ContentTypeMapper
import com.comcast.helio.source.dash.HelioDashManifestParser
import kotlin.L_2

/**
 * Tracks downloads and notifies listeners as they change.
 */
class DownloadTracker(
    private val context: Context,
    private val serviceClass: Class<out HelioDownloadService>,
    private val dataSourceFactory: z_2.c_2,
    private val downloadManager: l_2,
) {

    // Callbacks for added and changed downloads
    interface DownloadListener2 {

        fun onDownloadAdded(download: c_2)

        fun onDownloadChanged(download: c_2)
    }

    /**
     * A set, so a listener added twice is notified once; addListener and removeListener return
     * whether the set changed.
     */
    private val listeners = mutableSetOf<DownloadListener2>()

    private val listener = object : l_2.d_2 {
        override fun f(
            downloadManager: l_2,
            download: c_2,
            finalException: Exception?,
        ) {
            // Every f callback is reported as a change, whatever finalException holds; the
            // exception itself is not passed to listeners.
            notifyDownloadChanged(download)
        }
    }

    fun notifyDownloadAdded(download: c_2) {

        listeners.forEach {
            it.onDownloadAdded(download)
        }
    }

    fun notifyDownloadChanged(download: c_2) {
        listeners.forEach {
            it.onDownloadChanged(download)
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * below listener; moved above it, a null listener would be handed over.
     */
    init {
        downloadManager.e(listener)
    }

    /**
     * Start downloading.
     * @param downloadRequest Fill in the ID and other parameters here.
     */
    fun addDownload(downloadRequest: p_2) {
        q_2.L(context, serviceClass, downloadRequest, false)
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
        keySystem: KeySystem?,
        trackSelectorFactory: h_2.i_2
    ): h_2 {
        // Renderers factory handed to the download helper
        val renderersFactory = CustomRenderersFactory(context)
        // set the extension renderer mode
        renderersFactory.r(2)

        // When keySystem is null, j_2.d2 is used as the DRM UUID.
        val mediaItem = A_2.c_2()
            .L(Uri.parse(contentUri))
            .m(A_2.f_2.a_2((keySystem?.toUuid() ?: j_2.d2)).j())
            .F(ContentTypeMapper.toMimeType(contentType))
            .a()

        // Only the two matched content types build a helper; any other type throws L_2 with the
        // type appended to the message.
        return when (contentType) {
            cl.i_2.a(22766) -> {
                val upstreamFactory = U1.a_2(context, dataSourceFactory, null)
                val dataSource = T1.a_2(upstreamFactory)
                val mediaSourceFactory =
                    DashMediaSource.Factory(dataSource.a(), dataSourceFactory).apply {
                        n(HelioDashManifestParser(null))
                    }
                h_2(
                    mediaItem,
                    mediaSourceFactory.a(mediaItem),
                    h_2.A(renderersFactory),
                    trackSelectorFactory
                )
            }
            cl.i_2.a(22767) -> {
                h_2.s(
                    mediaItem,
                    renderersFactory,
                    dataSourceFactory,
                    null,
                    trackSelectorFactory,
                )
            }
            else -> {
                throw L_2(
                    cl.i_2.a(22768) + contentType
                )
            }
        }
    }

    fun removeListener(cb: DownloadListener2): Boolean {
        return listeners.remove(cb)
    }

    fun getDownloads(): List<c_2> {
        val downloads = mutableListOf<c_2>()
        // use closes the cursor even if reading a row throws; an empty cursor (moveToFirst false)
        // yields an empty list.
        downloadManager.h().e().use { cursor: d_2 ->
            if (cursor.moveToFirst()) {
                do {
                    downloads.add(cursor.K1())
                } while (cursor.moveToNext())
            }
        }
        return downloads
    }

    fun getDownload(contentId: String): c_2? {
        return downloadManager.h().h(contentId)
    }

    fun isDownloaded(contentId: String): Boolean {
        // An unknown contentId counts as not downloaded, and only state values 0, 1 and 2 count as
        // downloaded.
        return getDownload(contentId)?.let {
            when (it.b) {
                0 -> true
                1 -> true
                2 -> true
                else -> false
            }
        } ?: false
    }

    fun retryDownload(contentId: String) {
        getDownload(contentId)?.let {
            // Only a download in state 4 is re-sent, with its stored request it.a; any other state
            // or an unknown id does nothing.
            if (it.b == 4) {
                q_2.L(context, serviceClass, it.a, false)
            }
        }
    }

    fun removeDownload(contentId: String) {
        q_2.O(context, serviceClass, contentId, false)
    }

    fun clearStopReason(contentId: String) {
        q_2.R(context, serviceClass, contentId, -1, false)
    }

    /**
     * Same call as clearStopReason with null in place of an id; the resume functions differ only
     * in passing 0 instead of -1.
     */
    fun clearAllStopReasons() {
        q_2.R(context, serviceClass, null, -1, false)
    }

    fun resumeDownload(contentId: String) {
        q_2.R(context, serviceClass, contentId, 0, false)
    }

    fun resumeAll() {
        q_2.R(context, serviceClass, null, 0, false)
    }

    fun addListener(cb: DownloadListener2): Boolean {
        return listeners.add(cb)
    }
}
