/*
 * Builds a Kodein module that supplies offline-download dependencies: HTTP data source factories
 * carrying a user agent, a download directory, a cache evictor, a download tracker, a download
 * utility, an offline license manager, a cache data source factory and a StatFs per path. The
 * helper functions below compute the directory and factories, and createBinding calls them inside
 * binding lambdas, so each helper runs only when its binding is first resolved. The string fields
 * are filled by the init block during object initialization.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import android.os.StatFs
import androidx.media3.datasource.PlaceholderDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.DefaultHttpDataSource
import com.comcast.helio.offline.DownloadTracker
import com.comcast.helio.offline.HelioDownloadService
import com.comcast.helio.offline.LicenseDao2
import com.comcast.helio.offline.OfflineLicenseManagerImpl
import com.sky.core.player.sdk.downloads.DownloadServiceImpl
import com.sky.core.player.sdk.downloads.DownloadUtil
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerFactory
import java.io.File
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import strings.StringDecoder

object DownloadModule : DrmBindingFactory<Context> {
    /**
     * Each field is declared null and holds a value only after the init block has run.
     */
    @JvmField
    val TAG: String? = null

    @JvmField
    val CHANNEL_ID: String? = null

    @JvmField
    val NOTIFICATION_TAG: String? = null

    @JvmField
    val DEFAULT_USER_AGENT: String? = null

    init {
        // Fills in the string constants above
        StringDecoder.decodeFields(DownloadModule::class.java, 653)
    }

    /**
     * Singleton bodies run once on first resolution, the provider body runs on every resolution,
     * and the factory body runs once per argument.
     */
    override fun createBinding(context: Context): DI.Module = DI.Module(StringDecoder.decode(2347)) {
        // Data source factory using the bound user agent
        bind<DefaultHttpDataSource.Factory>(tag = StringDecoder.decode(15316)) with singleton {
            val userAgent = instance<String>(tag = StringDecoder.decode(32754))
            createHttpFactory(userAgent)
        }

        // Download directory provider
        bind<File>(tag = StringDecoder.decode(15317)) with singleton {
            // The tracker and the cache factory call getDownloadDirectory themselves rather than
            // resolving this binding, so all three derive the same path from the context.
            getDownloadDirectory(context)
        }

        // Cache evictor
        bind<CacheEvictor>(tag = StringDecoder.decode(15318)) with singleton {
            createCacheEvictor()
        }

        // Offline Download Tracker
        bind<DownloadTracker>() with singleton {
            val downloadDirectory = getDownloadDirectory(context)
            // Builds a new NoOpCacheEvictor instead of resolving the tagged binding, so the tracker does not
            // share that instance.
            val cacheEvictor = NoOpCacheEvictor()
            val httpDataSourceFactory = instance<DefaultHttpDataSource.Factory>(tag = StringDecoder.decode(32733))
            HelioDownloadService.getDownloadTracker(
                context,
                DownloadServiceImpl::class.java,
                downloadDirectory,
                cacheEvictor,
                httpDataSourceFactory
            )
        }

        // Download Util
        bind<DownloadUtil>() with singleton {
            DownloadUtil()
        }

        // Offline License Manager
        bind<LicenseDao2>() with provider {
            // Because this binding is a provider, each resolution builds a new player, a new HTTP
            // factory and a new license manager.
            val player = PlayerFactory().createDefaultPlayer()
            val userAgent = instance<String>(tag = StringDecoder.decode(32854))
            val httpFactory = DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
            OfflineLicenseManagerImpl(context, player, httpFactory)
        }

        // Cache Factory
        bind<CacheDataSource.Factory>(tag = StringDecoder.decode(15319)) with singleton {
            buildCache(context)
        }

        // StatFs for a given path
        bind<StatFs>() with factory { path: File ->
            StatFs(path.path)
        }
    }

    fun getDownloadDirectory(context: Context): File {
        // getExternalFilesDir returns null when shared storage is unavailable, so the result falls
        // back to internal filesDir and is never null.
        val directory = context.getExternalFilesDir(null)
        // This only builds a path and does not create the directory on disk.
        return File(directory ?: context.filesDir, StringDecoder.decode(2343))
    }

    fun createHttpFactory(ua: String): DefaultHttpDataSource.Factory {
        // setUserAgent returns the same factory, so the configured instance is what the caller
        // receives.
        return DefaultHttpDataSource.Factory().setUserAgent(ua)
    }

    private fun buildCache(context: Context): CacheDataSource.Factory {
        val directory = getDownloadDirectory(context)
        // NoOpCacheEvictor never evicts, so cached content stays until it is removed explicitly,
        // and PlaceholderDataSource.FACTORY gives the cache no network upstream to read from.
        return HelioDownloadService.createCacheDataSourceFactory(
            context,
            directory,
            NoOpCacheEvictor(),
            PlaceholderDataSource.FACTORY
        )
    }

    /**
     * Each call returns a new instance, and the singleton binding keeps the first one it gets.
     */
    fun createCacheEvictor(): NoOpCacheEvictor {
        return NoOpCacheEvictor()
    }
}
