/*
 * Downloads offline DRM licenses through a media3 OfflineLicenseHelper and keeps them in a Room
 * database as OfflineLicense2 rows. fetchLicense reads DRM init data from the helper's manifest,
 * downloads the keys, builds an OfflineLicense with their durations and replaces the stored row.
 * Every read goes back through OfflineLicense2.toLicense with the database and the storage object.
 * loadLicense marks the first playback time, which starts the playback window used by
 * OfflineLicense.expirationMillis.
 */
package com.comcast.helio.offline

import android.content.Context
import android.util.Pair
import androidx.media3.common.Format
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.room.Room
import com.comcast.helio.api.player.PlayerComponents
import com.comcast.helio.drm.DefaultMediaDrmProvider
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.drm.DrmSessionFactory
import com.comcast.helio.drm.HelioDrmSessionManagerProvider
import com.comcast.helio.drm.MediaDrmProvider
import com.comcast.helio.drm.uuid
import strings.StringDecoder

/**
 * database and helperCreator default to the real Room database and helper factory, but callers can
 * pass their own.
 */
internal class OfflineLicenseManagerImpl(
    context: Context,
    private val playerComponentFactory: PlayerComponents,
    private val dataSourceFactory: DataSource.Factory,
    private val database: OfflineLicenseDatabase = buildDatabase(context),
    private val helperCreator: (
        playerComponentFactory: PlayerComponents,
        drmConfiguration: DrmConfig,
        drmCallback: HttpMediaDrmCallback,
        mediaDrmProvider: MediaDrmProvider
    ) -> OfflineLicenseHelper = getDefaultHelperCreator(),
) : LicenseDao2 {
    companion object {
        /**
         * Uses the application context, so the database never holds an Activity. Migrations run
         * both up and down between versions 3, 4 and 5. Any other downgrade drops the data.
         * Main-thread queries are allowed, so DAO calls here do not need a background thread.
         */
        private fun buildDatabase(context: Context): OfflineLicenseDatabase {
            return Room.databaseBuilder<OfflineLicenseDatabase>(
                context.applicationContext,
                OfflineLicenseDatabase::class.java,
                StringDecoder.decode(30731)
            ).addMigrations(
                OfflineLicenseDatabase.migration1To2, OfflineLicenseDatabase.migration2To3,
                OfflineLicenseDatabase.migration3To4, OfflineLicenseDatabase.migration4To3,
                OfflineLicenseDatabase.migration4To5, OfflineLicenseDatabase.migration5To4
            ).allowMainThreadQueries().fallbackToDestructiveMigrationOnDowngrade().build()
        }

        private fun getDefaultHelperCreator(): (
            playerComponentFactory: PlayerComponents,
            drmConfiguration: DrmConfig,
            drmCallback: HttpMediaDrmCallback,
            mediaDrmProvider: MediaDrmProvider
        ) -> OfflineLicenseHelper {
            // Each call builds a new DRM session manager from the given config, callback and
            // MediaDrm provider, with a fresh event dispatcher.
            return { playerComponentFactory, drmConfiguration, drmCallback, mediaDrmProvider ->
                OfflineLicenseHelper(
                    HelioDrmSessionManagerProvider(
                        drmConfig = drmConfiguration,
                        mediaDrmProvider = mediaDrmProvider,
                        drmCallback = drmCallback,
                        playerComponentFactory = playerComponentFactory
                    ).createDrmSessionManager(),
                    DrmSessionEventListener.EventDispatcher()
                )
            }
        }
    }

    private val storage = Security(context.applicationContext)

    /**
     * Yields a Format that carries only DRM init data for the license request. DASH reads it from
     * period 0 over a new data source. HLS takes the first media segment that has init data and
     * throws if none do. Any other manifest type throws.
     */
    private fun buildMediaItem(helper: DownloadHelper): Format? {
        return when (helper.manifest) {
            is DashManifest -> {
                val dashManifest = helper.manifest as DashManifest
                DashUtil.loadFormatWithDrmInitData(
                    dataSourceFactory.createDataSource(),
                    dashManifest.getPeriod(0)
                )
            }

            is HlsManifest -> {
                val hlsPlaylist = helper.manifest as HlsManifest
                hlsPlaylist.mediaPlaylist.segments
                    .firstNotNullOfOrNull { it.drmInitData }
                    ?.let {
                        Format.Builder()
                            .setDrmInitData(it)
                            .build()
                    } ?: throw UnsupportedOperationException(StringDecoder.decode(22681))
            }

            else -> {
                throw UnsupportedOperationException(
                    StringBuilder(StringDecoder.decode(22682)).append(helper.manifest).append(StringDecoder.decode(22683)).toString()
                )
            }
        }
    }

    override fun getAllLicenses(): List<OfflineLicense> {
        return database.getLicenseDao().getAllLicenses()
            .map { OfflineLicense2.toLicense(database, storage, it) }
    }

    /**
     * The row key comes from the content URI via createPlaceholder, the same way removeLicense
     * builds its key.
     */
    override fun findLicense(contentUri: String): OfflineLicense? {
        val placeholder = OfflineLicense2.createPlaceholder(contentUri)

        return database.getLicenseDao().get(placeholder.contentId)?.let {
            OfflineLicense2.toLicense(database, storage, it)
        }
    }

    /**
     * Blocks on network I/O. It returns null only when the DASH format load yields null.
     */
    override fun fetchLicense(
        helper: DownloadHelper,
        drmConfig: DrmConfig,
        contentUri: String
    ): OfflineLicense? {
        val licenseServerUrl = drmConfig.licenseServerUrl ?: StringDecoder.decode(22688)
        // With false, a license URL carried in the key request takes precedence over
        // licenseServerUrl.
        val drmCallback = HttpMediaDrmCallback(
            licenseServerUrl,
            false,
            dataSourceFactory
        )

        // Creates a MediaDrm for the configured key system's UUID; released in the finally block.
        val mediaDrmProvider = DefaultMediaDrmProvider {
            DrmSessionFactory.createMediaDrm(drmConfig.keySystem.uuid, drmConfig)
        }
        val drmSessionManager = helperCreator(
            playerComponentFactory,
            drmConfig,
            drmCallback,
            mediaDrmProvider
        )
        try {
            val mediaItem = buildMediaItem(helper)
            return mediaItem?.let {
                // The first returned duration becomes remainingLicenseInSeconds and the second
                // playbackLicenseInSeconds, both counted from createdOnMillis, which is set to
                // now.
                val keys: ByteArray = drmSessionManager.downloadLicense(it)
                val licenseDurations: Pair<Long, Long> = drmSessionManager.getLicenseDurationRemainingSec(keys)
                val createdOnSeconds: Long = licenseDurations.first
                val licenseSeconds: Long = licenseDurations.second
                // playbackInitializedOnMillis is -1 so loadLicense can stamp the first playback
                // later. compareTo(false) stores true as 1 and false as 0.
                val license = OfflineLicense(
                    contentUri,
                    keys,
                    System.currentTimeMillis(),
                    -1,
                    createdOnSeconds,
                    licenseSeconds,
                    licenseServerUrl,
                    drmConfig.forceSoftwareBackedDrmKeyDecoding.compareTo(false),
                    drmConfig.keySystem.uuid.toString()
                )
                // Replaces any earlier row for this content. The return value goes through
                // toLicense so it matches what later reads produce.
                val persistable = OfflineLicense2.fromLicense(license)
                database.getLicenseDao().replaceLicense(persistable)
                OfflineLicense2.toLicense(database, storage, persistable)
            }
        } finally {
            // Runs even when buildMediaItem or the download throws, so the MediaDrm and helper are
            // released on each path.
            mediaDrmProvider.release()
            drmSessionManager.release()
        }
    }

    override fun removeLicense(contentUri: String) {
        val placeholder = OfflineLicense2.createPlaceholder(contentUri)
        // insertLicense is annotated @Delete, so this removes the row whose key matches the
        // placeholder.
        database.getLicenseDao().insertLicense(placeholder)
    }

    /**
     * Only the first load of a stored license sets the playback time and persists it. Later loads
     * return the stored value unchanged, so the playback window is not restarted.
     */
    override fun loadLicense(contentUri: String): OfflineLicense? {
        var license = findLicense(contentUri)
        // The playback window starts with the first load of the license.
        if (license != null && !license.isPlaybackInitialized) {
            license = license.copy(playbackInitializedOnMillis = System.currentTimeMillis())
            val persistable = OfflineLicense2.fromLicense(license)
            database.getLicenseDao().replaceLicense(persistable)
        }
        return license
    }

    private fun doNothing() {
    }
}
