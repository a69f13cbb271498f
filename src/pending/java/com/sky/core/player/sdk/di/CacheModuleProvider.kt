package com.sky.core.player.sdk.di

import android.content.Context
import androidx.media3.database.g_2
import androidx.media3.datasource.cache.a_2
import androidx.media3.datasource.cache.b_2
import androidx.media3.datasource.cache.c_2
import androidx.media3.datasource.cache.d_2
import androidx.media3.datasource.cache.o_2
import androidx.media3.datasource.l_2
import androidx.media3.datasource.w_2
import androidx.media3.datasource.y_2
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

/**
 * Being an object, every module made by createBinding shares the single cache field below.
 */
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
    private var cache: a_2? = null

    init {
        cl.i_2.a(CacheModuleProvider::class.java, 165)
    }

    private fun buildCacheFactory(
        cacheDirectory: File,
        cacheEvictor: d_2,
        dbProvider: androidx.media3.database.c_2,
        defaultDataSourceFactory: l_2.a_2
    ): c_2.d_2 {
        // The same instance goes to both the outer builder and the inner b_2 builder, so both work
        // on one store.
        val simpleCache = getOrCreateCache(
            cacheDirectory = cacheDirectory,
            cacheEvictor = cacheEvictor,
            dbProvider = dbProvider
        )

        return c_2.d_2()
            .j(simpleCache)
            .p(defaultDataSourceFactory)
            .l(y_2.b_2())
            .m(
                b_2.b_3()
                    .c(simpleCache)
                    .d(5L shl 20)
            )
            .o(2)
    }

    private fun getOrCreateCache(
        cacheDirectory: File,
        cacheEvictor: d_2,
        dbProvider: androidx.media3.database.c_2
    ): a_2 {
        // Only the first call builds the instance; later calls return it unchanged and ignore the
        // directory, evictor and database arguments they are given.
        if (cache == null) {
            cache = androidx.media3.datasource.cache.r_2(cacheDirectory, cacheEvictor, dbProvider)
        }
        // Non-null here because the branch above assigns it when empty.
        return cache!!
    }

    override fun createBinding(context: Context) = DI.Module(cl.i_2.a(2754)) {

        bind<w_2.b_2>(tag = cl.i_2.a(38629)) with singleton {
            val defaultDataSource = instance<String>(tag = cl.i_2.a(12421))

            w_2.b_2()
                .k(defaultDataSource)
                .d(true)
        }

        bind<File>(tag = cl.i_2.a(38630)) with singleton {
            // getExternalFilesDir returns null when shared storage is unavailable, so the
            // directory falls back to internal app storage.
            File(context.getExternalFilesDir(null) ?: context.filesDir, cl.i_2.a(12793))
        }

        bind<d_2>(tag = cl.i_2.a(38631)) with singleton {
            // 1_048_576_000 equals 1000 × 2^20.
            o_2(1_048_576_000L)
        }

        bind<androidx.media3.database.c_2>(tag = cl.i_2.a(38632)) with singleton {
            g_2(context.applicationContext)
        }

        bind<c_2.d_2>(tag = cl.i_2.a(38633)) with singleton {
            buildCacheFactory(
                cacheDirectory = instance(tag = cl.i_2.a(12414)),
                cacheEvictor = instance(tag = cl.i_2.a(12415)),
                dbProvider = instance(tag = cl.i_2.a(12416)),
                defaultDataSourceFactory = instance(tag = cl.i_2.a(12417))
            )
        }

        bind<Executor>(tag = cl.i_2.a(38634)) with singleton {
            // One worker thread, so submitted tasks run one at a time, in submission order.
            Executors.newFixedThreadPool(1)
        }

        bind<PrefetchManager>() with singleton {
            PrefetchManagerImpl(di)
        }

        // Each resolution builds a new component from its args, while all of them share the
        // singleton PrefetchManager.
        bind<PrefetchController>() with factory { args: PrefetchingComponentArgs ->
            PrefetchingComponent(
                playoutResponseRaw = args.playoutResponseRaw,
                bookmark = args.bookmark,
                cacheDuration = args.cacheDuration,
                prefetchManager = instance<PrefetchManager>(),
                videoQualityCap = args.videoQualityCap,
                deviceCapabilities = args.deviceCapabilities,
                isAudioTrackFiltering = args.isAudioTrackFiltering
            )
        }
    }
}
