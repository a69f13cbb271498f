/*
 * Runs a foreground download service whose companion builds one cache, one database provider, one
 * download manager and one download tracker lazily and keeps them for the whole process. Each
 * obtain or build helper creates its object on the first call and returns the stored one after
 * that, so the directory, evictor and data source factory of the first caller are used and later
 * arguments are ignored. The service's getDownloadManager and getForegroundNotification go through
 * these same helpers, so the service and callers of getDownloadTracker share one state. Subclasses
 * supply the notification and the HTTP data source factory, and may override the directory and the
 * evictor.
 */
package com.comcast.helio.offline

import android.app.Notification
import android.content.Context
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.R
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.DefaultDownloaderFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import androidx.media3.exoplayer.scheduler.PlatformScheduler
import java.io.File
import java.util.concurrent.Executors

/**
 * Foreground notification id 1, with the notification updated every 1000 ms; a channel description
 * resource of 0 means the channel gets no description.
 */
abstract class HelioDownloadService : DownloadService(
    1,
    1000L,
    cl.i_2.a(22735),
    R.string.exo_download_notification_channel_name,
    0,
) {
    companion object {
        @JvmStatic
        private var downloadTracker: DownloadTracker? = null

        @JvmStatic
        private var downloadManagerInstance: DownloadManager? = null

        @JvmStatic
        private var databaseProvider: DatabaseProvider? = null

        @JvmStatic
        private var downloadCache: Cache? = null

        fun getCache() : Cache? {
            return downloadCache
        }

        /**
         * Whatever is set here is returned by obtainCache from then on; null lets the next
         * obtainCache build a new SimpleCache.
         */
        fun setCache(c: Cache?) {
            downloadCache = c
        }

        fun getDownloadTracker(
            context: Context,
            serviceClass : Class<out HelioDownloadService>,
            cacheDirectory: File,
            cacheEvictor : CacheEvictor,
            dataSourceFactory: HttpDataSource.Factory
        ): DownloadTracker {
            // The tracker is built only once, so serviceClass, cacheDirectory, cacheEvictor and
            // dataSourceFactory take effect only on the first call.
            if (downloadTracker == null) {
                val downloadCache = obtainCache(context.applicationContext, cacheDirectory, cacheEvictor)
                // If the manager already exists, the cache and factory passed here are not used
                // and the stored manager is returned.
                val downloadManager = buildDownloadManager(context, downloadCache, dataSourceFactory)
                downloadTracker = DownloadTracker(context.applicationContext, serviceClass, dataSourceFactory, downloadManager)
            }
            return downloadTracker!!
        }

        // Builds a data source factory backed by the shared download cache
        fun createCacheDataSourceFactory(
            context: Context,
            cacheDirectory: File,
            cacheEvictor : CacheEvictor,
            dataSourceFactory: DataSource.Factory
        ): CacheDataSource.Factory {
            // Reads cached data from files and fetches misses from upstream without writing them
            // into the cache, because the write sink factory is null; on a cache read error the
            // cache is bypassed.
            return CacheDataSource.Factory()
                .setCache(obtainCache(context.applicationContext, cacheDirectory, cacheEvictor))
                .setUpstreamDataSourceFactory(dataSourceFactory)
                .setCacheReadDataSourceFactory(FileDataSource.Factory())
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                .setEventListener(null)
        }

        private fun buildDownloadManager(
            context: Context,
            downloadCache: Cache,
            dataSourceFactory: DataSource.Factory
        ): DownloadManager {
            // downloadCache and dataSourceFactory take effect only when the manager is first
            // created.
            if (downloadManagerInstance == null) {
                val cacheDataSourceFactory = CacheDataSource.Factory()
                    .setCache(downloadCache)
                    .setUpstreamDataSourceFactory(dataSourceFactory)
                // The download index and the cache both come from obtainDatabaseProvider, so they
                // share one database.
                downloadManagerInstance = DownloadManager(
                    context.applicationContext,
                    DefaultDownloadIndex(obtainDatabaseProvider(context.applicationContext)),
                    DefaultDownloaderFactory(
                        cacheDataSourceFactory,
                        Executors.newFixedThreadPool(5)
                    )
                )
            }
            return downloadManagerInstance!!
        }

        private fun obtainCache(context: Context, downloadDirectory: File, cacheEvictor : CacheEvictor): Cache {
            if (downloadCache == null) {
                // One directory can be held by only one SimpleCache at a time, which is why the
                // instance is kept and reused here.
                downloadCache = SimpleCache(
                    downloadDirectory,
                    cacheEvictor,
                    obtainDatabaseProvider(context)
                )
            }
            return downloadCache!!
        }

        private fun obtainDatabaseProvider(context: Context): DatabaseProvider {
            if (databaseProvider == null) {
                databaseProvider = StandaloneDatabaseProvider(context.applicationContext)
            }
            return databaseProvider!!
        }
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var notificationHelper: DownloadNotificationHelper
        private set

    abstract fun buildForegroundNotification(downloads : MutableList<Download>?): Notification
    abstract fun getDataSourceFactory(): HttpDataSource.Factory

    open fun getDownloadDirectory(): File {
        // Falls back to internal storage when getExternalFilesDir returns null, for example when
        // external storage is not available.
        return File(
            getExternalFilesDir(null) ?: filesDir,
            cl.i_2.a(22737)
        )
    }

    // should be overridden by caller for custom eviction logic
    open fun createCacheEvictor(): CacheEvictor {
        return NoOpCacheEvictor()
    }

    open fun onDownloadManagerInitialized(downloadManager : DownloadManager) : Unit {
    }

    override fun onCreate() {
        super.onCreate()
        notificationHelper = DownloadNotificationHelper(
            this,
            cl.i_2.a(22739)
        )
        // The downloadManager property calls getDownloadManager below, which builds the shared
        // manager or returns the existing one.
        onDownloadManagerInitialized(downloadManager)
    }

    final override fun getDownloadManager(): DownloadManager {
        // Uses the shared cache and manager, so a different directory or evictor returned by an
        // override after the first build has no effect.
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

    final override fun getScheduler(): Scheduler {
        // Job id 10000 for the platform job scheduler, which restarts the service once download
        // requirements are met.
        return PlatformScheduler(this, 10 * 1000)
    }

    final override fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): Notification {
        // Passes the runtime class of this service, so a tracker first built here sends its
        // commands to the concrete subclass.
        getDownloadTracker(
            this,
            this.javaClass,
            getDownloadDirectory(),
            createCacheEvictor(),
            getDataSourceFactory()
        ).run {
            // Each call reports every listed download through notifyDownloadAdded, so listeners
            // can see the same download added more than once.
            downloads.forEach { notifyDownloadAdded(it) }
        }

        return buildForegroundNotification(downloads)
    }
}
