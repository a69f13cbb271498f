/*
 * Builds a Kodein module that wires Media3 disk caching and prefetching: an HTTP upstream factory,
 * a cache folder, an LRU evictor, a database provider and a CacheDataSource.Factory over one
 * SimpleCache. The SimpleCache is held on this object rather than in the module, so every module
 * this object creates, and every container built from one, reuses the first cache.
 * PrefetchManagerImpl gets the container itself, and each PrefetchController request builds a new
 * PrefetchingComponent from its args plus the shared PrefetchManager.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import com.sky.core.player.sdk.prefetch.PrefetchController
import com.sky.core.player.sdk.prefetch.PrefetchManager
import com.sky.core.player.sdk.prefetch.PrefetchManagerImpl
import com.sky.core.player.sdk.prefetch.PrefetchingComponent
import com.sky.core.player.sdk.prefetch.PrefetchingComponentArgs
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

object CacheModuleProvider : DrmBindingFactory<Context> {

    @JvmField
    val cacheDirName: String? = null
    private val cacheFileSuffix: String? = null
    private val cacheKeyPrefix: String? = null
    @JvmField
    val cacheKey: String? = null
    @JvmField
    val cacheTag: String? = null
    @JvmField
    val cacheLabel: String? = null

    private const val cacheTimeoutMs = 0L
    private const val cacheFlags = 0

    // Shared cache instance, created on first use
    private var cache: Cache? = null

    init {
        cl.i_2.a(CacheModuleProvider::class.java, 165)
    }

    /**
     * Reads hit cached files through FileDataSource, misses go to the upstream factory, and
     * fetched bytes are written back through a CacheDataSink.
     */
    private fun buildCacheFactory(
        cacheDirectory: File,
        cacheEvictor: CacheEvictor,
        dbProvider: DatabaseProvider,
        defaultDataSourceFactory: DefaultDataSource.Factory
    ): CacheDataSource.Factory {
        // The same instance goes to both the outer builder and the inner CacheDataSink builder, so both work
        // on one store.
        val simpleCache = getOrCreateCache(
            cacheDirectory = cacheDirectory,
            cacheEvictor = cacheEvictor,
            dbProvider = dbProvider
        )

        // Fragment size 5 shl 20 is 5,242,880 bytes, so a 12 MB download is written as three cache
        // files. Flag value 2 is CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, so a cache error
        // makes the request continue from upstream.
        return CacheDataSource.Factory()
            .setCache(simpleCache)
            .setUpstreamDataSourceFactory(defaultDataSourceFactory)
            .setCacheReadDataSourceFactory(FileDataSource.Factory())
            .setCacheWriteDataSinkFactory(
                CacheDataSink.Factory()
                    .setCache(simpleCache)
                    .setFragmentSize(5L shl 20)
            )
            .setFlags(2)
    }

    /**
     * Once a cache exists, later arguments are ignored, so a different folder or evictor passed
     * later has no effect. Media3 lets only one SimpleCache use a folder at a time, and reusing
     * the held instance avoids opening that folder twice.
     */
    private fun getOrCreateCache(
        cacheDirectory: File,
        cacheEvictor: CacheEvictor,
        dbProvider: DatabaseProvider
    ): Cache {
        if (cache == null) {
            cache = SimpleCache(cacheDirectory, cacheEvictor, dbProvider)
        }
        return cache!!
    }

    override fun createBinding(context: Context) = DI.Module(cl.i_2.a(2754)) {

        // The user agent is the String bound under the given tag. Cross-protocol redirects let
        // http and https redirect to each other.
        bind<DefaultHttpDataSource.Factory>(tag = cl.i_2.a(38629)) with singleton {
            val defaultDataSource = instance<String>(tag = cl.i_2.a(12421))

            DefaultHttpDataSource.Factory()
                .setUserAgent(defaultDataSource)
                .setAllowCrossProtocolRedirects(true)
        }

        bind<File>(tag = cl.i_2.a(38630)) with singleton {
            // getExternalFilesDir(null) returns null when shared storage is unavailable, and the
            // cache then falls back to the app's internal files folder.
            File(context.getExternalFilesDir(null) ?: context.filesDir, cl.i_2.a(12793))
        }

        bind<CacheEvictor>(tag = cl.i_2.a(38631)) with singleton {
            // 1,048,576,000 bytes is 1000 × 1,048,576, which is 1000 MiB. Least recently used
            // spans are evicted once the cache grows past this.
            LeastRecentlyUsedCacheEvictor(1_048_576_000L)
        }

        bind<DatabaseProvider>(tag = cl.i_2.a(38632)) with singleton {
            // The application context keeps the database from holding a short-lived Activity.
            StandaloneDatabaseProvider(context.applicationContext)
        }

        bind<CacheDataSource.Factory>(tag = cl.i_2.a(38633)) with singleton {
            // All four dependencies are resolved by tag the first time this singleton is
            // requested.
            buildCacheFactory(
                cacheDirectory = instance(tag = cl.i_2.a(12414)),
                cacheEvictor = instance(tag = cl.i_2.a(12415)),
                dbProvider = instance(tag = cl.i_2.a(12416)),
                defaultDataSourceFactory = instance(tag = cl.i_2.a(12417))
            )
        }

        bind<Executor>(tag = cl.i_2.a(38634)) with singleton {
            // With one thread, submitted tasks run one at a time in the order they were queued.
            Executors.newFixedThreadPool(1)
        }

        bind<PrefetchManager>() with singleton {
            PrefetchManagerImpl(di)
        }

        // A factory binding, so each request builds a new component from its own args while all
        // components share the singleton PrefetchManager.
        bind<PrefetchController>() with factory { args: PrefetchingComponentArgs ->
            PrefetchingComponent(
                playoutResponse = args.playoutResponse,
                bookmarkMs = args.bookmarkMs,
                cacheDurationFromBookmarkMs = args.cacheDurationFromBookmarkMs,
                prefetchManager = instance<PrefetchManager>(),
                minVideoQualityCap = args.minVideoQualityCap,
                capabilities = args.capabilities,
                enableAudioTrackFiltering = args.enableAudioTrackFiltering
            )
        }
    }
}
