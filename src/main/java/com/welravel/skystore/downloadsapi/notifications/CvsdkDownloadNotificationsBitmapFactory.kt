package com.welravel.skystore.downloadsapi.notifications

import android.content.Context
import android.graphics.Bitmap
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.toBitmap
import com.sky.core.player.sdk.common.downloads.DownloadItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import strings.StringDecoder

/**
 * A bitmap factory used to exclusively convert URLs into [Bitmap] objects, which allows us to include
 * download notification artwork when a download is in progress, or has successfully completed.
 */
class CvsdkDownloadNotificationsBitmapFactory {

    /**
     * Keyed by asset identifier, so each download's artwork is fetched once and reused across
     * notification updates.
     */
    private val cache: MutableMap<String, Bitmap> = mutableMapOf()

    private fun fetchAndCacheBitmap(url: String, key: String, context: Context) =
        // Use runBlocking to allow suspension-free loading of a downloads artwork
        runBlocking(Dispatchers.IO) {
            // Stop waiting for the artwork after two seconds
            withTimeoutOrNull(2000L) {
                // On timeout or a failed load nothing is cached, so the next getBitmap call for
                // that asset retries the fetch.
                fetchBitmapFromURL(url = url, context = context)?.let {
                    cache[key] = it
                }
            }
        }

    private suspend fun fetchBitmapFromURL(url: String, context: Context): Bitmap? {
        val loader = ImageLoader.Builder(context).build()
        val request = ImageRequest.Builder(context)
            .data(url)
            .allowHardware(false)
            .build()
        val result = loader.execute(request)
        return result.image?.toBitmap()
    }

    fun getBitmap(download: DownloadItem, context: Context): Bitmap? {
        // Without an artwork URL in the metadata no fetch is attempted and the notification gets
        // no large icon.
        val url = download.metaDataMap?.get(StringDecoder.decode(15323)) ?: return null
        // On a cache miss this blocks the calling thread for up to two seconds.
        if (cache[download.assetIdentifier] == null)
            fetchAndCacheBitmap(url, download.assetIdentifier, context)
        return cache[download.assetIdentifier]
    }

}
