package com.sky.core.player.sdk.di

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import com.comcast.helio.offline.HelioDownloadService
import com.sky.core.player.sdk.thumbnails.ThumbnailManagerImpl
import com.sky.core.player.sdk.thumbnails.ThumbnailRequest
import java.io.File
import java.util.UUID
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance

object DrmModule : DrmBindingProvider {

    private const val defaultId = 0L

    /**
     * Provides the DI module holding this module's bindings.
     */
    override fun provideBinding(): DI.Module =

        DI.Module(name = cl.i_2.a(2380), init = {
            bind<ThumbnailManagerImpl>() with factory { request: ThumbnailRequest ->
                val context: Context by di.instance(tag = cl.i_2.a(38647))
                // The same cacheSize is the memory limit and the disk floor: 10 MiB gives a 500
                // MiB disk cache, 600 MiB gives 600 MiB.
                val cacheSize = request.configuration.cacheSize
                // Disk cache of 500 MiB, or the configured size if that is larger
                val diskCacheSize = 524288000L.coerceAtLeast(cacheSize.toLong())
                val cache = Cache(File(context.cacheDir, cl.i_2.a(38648)), diskCacheSize)
                // Every factory call builds its own client around a new Cache.
                val client = di.direct.instance<OkHttpClient.Builder>().cache(cache).build()
                // In-memory bitmap cache sized by the bytes each bitmap occupies
                val bitmapCache = object : LruCache<String, Bitmap>(cacheSize) {
                    // Returning the bitmap's byte count makes the LruCache limit a byte budget, so
                    // cacheSize caps memory in bytes rather than in entries.
                    override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
                }
                ThumbnailManagerImpl(
                    request.configuration,
                    request.isDownloadRequest,
                    client,
                    HelioDownloadService.getCache(),
                    bitmapCache
                )
            }
        })

    private val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)

    /**
     * UUID is immutable, so sharing one instance is fine.
     */
    fun getWidevineUuid(): UUID {
        return WIDEVINE_UUID
    }
}
