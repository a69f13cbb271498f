package com.comcast.helio.offline

import android.app.Notification
import android.content.Context
import androidx.media3.datasource.cache.a_2
import androidx.media3.datasource.cache.d_2
import androidx.media3.datasource.cache.p_2
import androidx.media3.datasource.cache.r_2
import androidx.media3.datasource.y_2
import androidx.media3.datasource.z_2
import androidx.media3.exoplayer.h0_2
import androidx.media3.exoplayer.offline.c_2
import androidx.media3.exoplayer.offline.l_2
import androidx.media3.exoplayer.offline.n_2
import androidx.media3.exoplayer.offline.q_2
import androidx.media3.exoplayer.scheduler.PlatformScheduler
import java.io.File
import java.util.concurrent.Executors

abstract class HelioDownloadService : q_2(
    1,
    1000L,
    cl.i_2.a(22735),
    h0_2.h_2.e,
    0,
) {
    /**
     * Process-wide state: the cache, database provider, manager and tracker are each built once
     * and reused, so directory, evictor and factory arguments given after the first build are
     * ignored.
     */
    companion object {
        @JvmStatic
        private var downloadTracker: DownloadTracker? = null

        @JvmStatic
        private var downloadManagerInstance: l_2? = null

        @JvmStatic
        private var databaseProvider: androidx.media3.database.c_2? = null

        @JvmStatic
        private var downloadCache: a_2? = null

        fun getCache() : a_2? {
            return downloadCache
        }

        /**
         * Whatever is set here is returned by obtainCache from then on; null lets the next
         * obtainCache build a new r_2.
         */
        fun setCache(c: a_2?) {
            downloadCache = c
        }

        fun getDownloadTracker(
            context: Context,
            serviceClass : Class<out HelioDownloadService>,
            cacheDirectory: File,
            cacheEvictor : d_2,
            dataSourceFactory: z_2.c_2
        ): DownloadTracker {
            if (downloadTracker == null) {
                // The singletons keep only the application context, so a static field never holds
                // on to a service or activity after it is destroyed.
                val downloadCache = obtainCache(context.applicationContext, cacheDirectory, cacheEvictor)
                val downloadManager = buildDownloadManager(context, downloadCache, dataSourceFactory)
                downloadTracker = DownloadTracker(context.applicationContext, serviceClass, dataSourceFactory, downloadManager)
            }
            return downloadTracker!!
        }

        // Builds a data source factory backed by the shared download cache
        fun createCacheDataSourceFactory(
            context: Context,
            cacheDirectory: File,
            cacheEvictor : d_2,
            dataSourceFactory: androidx.media3.datasource.l_2.a_2
        ): androidx.media3.datasource.cache.c_2.d_2 {
            // Uses the same cache instance as the download manager, since both go through
            // obtainCache.
            return androidx.media3.datasource.cache.c_2.d_2()
                .j(obtainCache(context.applicationContext, cacheDirectory, cacheEvictor))
                .p(dataSourceFactory)
                .l(y_2.b_2(0))
                .m(null)
                .o(2)
                .n(null)
        }

        private fun buildDownloadManager(
            context: Context,
            downloadCache: a_2,
            dataSourceFactory: androidx.media3.datasource.l_2.a_2
        ): l_2 {
            if (downloadManagerInstance == null) {
                val cacheDataSourceFactory = androidx.media3.datasource.cache.c_2.d_2()
                    .j(downloadCache)
                    .p(dataSourceFactory)
                downloadManagerInstance = l_2(
                    context.applicationContext,
                    androidx.media3.exoplayer.offline.a_2(obtainDatabaseProvider(context.applicationContext)),
                    androidx.media3.exoplayer.offline.b_2(
                        cacheDataSourceFactory,
                        Executors.newFixedThreadPool(5)
                    )
                )
            }
            return downloadManagerInstance!!
        }

        private fun obtainCache(context: Context, downloadDirectory: File, cacheEvictor : d_2): a_2 {
            if (downloadCache == null) {
                downloadCache = r_2(
                    downloadDirectory,
                    cacheEvictor,
                    obtainDatabaseProvider(context)
                )
            }
            return downloadCache!!
        }

        private fun obtainDatabaseProvider(context: Context): androidx.media3.database.c_2 {
            if (databaseProvider == null) {
                // One provider is shared by the cache and the download manager's index.
                databaseProvider = androidx.media3.database.g_2(context.applicationContext)
            }
            return databaseProvider!!
        }
    }

    lateinit var notificationHelper: n_2
        private set

    abstract fun buildForegroundNotification(downloads : MutableList<c_2>?): Notification
    abstract fun getDataSourceFactory(): z_2.c_2

    /**
     * Falls back to internal filesDir when getExternalFilesDir returns null, as it does when
     * external storage is unavailable.
     */
    open fun getDownloadDirectory(): File {
        return File(
            getExternalFilesDir(null) ?: filesDir,
            cl.i_2.a(22737)
        )
    }

    // should be overridden by caller for custom eviction logic
    open fun createCacheEvictor(): d_2 {
        return p_2(0)
    }

    open fun onDownloadManagerInitialized(downloadManager : l_2) : Unit {
    }

    override fun onCreate() {
        super.onCreate()
        notificationHelper = n_2(
            this,
            cl.i_2.a(22739)
        )
        // Runs on every onCreate, after notificationHelper is set; it receives the shared manager,
        // the same instance on every call within the process.
        onDownloadManagerInitialized(y())
    }

    /**
     * Final, so subclasses customise through getDownloadDirectory, createCacheEvictor and
     * getDataSourceFactory, which only take effect on the first build in the process.
     */
    final override fun y(): l_2 {
        return buildDownloadManager(
            this,
            obtainCache(
                this,
                getDownloadDirectory(),
                createCacheEvictor()
            ),
            getDataSourceFactory()
        )
    }

    final override fun C(): androidx.media3.exoplayer.scheduler.d_2 {
        return PlatformScheduler(this, 10 * 1000)
    }

    final override fun z(
        downloads: MutableList<c_2>,
        notMetRequirements: Int
    ): Notification {
        getDownloadTracker(
            this,
            HelioDownloadService::class.java,
            getDownloadDirectory(),
            createCacheEvictor(),
            getDataSourceFactory()
        ).run {
            // Each z call reports every listed download through notifyDownloadAdded, so listeners
            // can see the same download added more than once.
            downloads.forEach { notifyDownloadAdded(it) }
        }

        return buildForegroundNotification(downloads)
    }
}
