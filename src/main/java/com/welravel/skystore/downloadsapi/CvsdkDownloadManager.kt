/*
 * Connects Flutter download calls to the player SDK's DownloadManager, and also serves as the
 * OvpIntegrationProvider handed to the SDK when the player starts. The init block registers this
 * instance on the messenger. loadPlayer initialises the SDK, then takes its download manager and
 * attaches a listener that reports back through DownloadsApi2. startDownload checks the options,
 * stores a DownloadRequest2 per content id that getContentRating later returns, and starts the SDK
 * download. Pause, resume and remove find the SDK asset whose contentIdentifier equals the item's
 * contentId, and listItems joins those assets with bookmark positions read from the database
 * repository.
 */
package com.welravel.skystore.downloadsapi

import android.content.Context
import android.util.Log
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.LicenceSession
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.downloads.DownloadManager
import com.sky.core.player.sdk.ovpService.OvpIntegrationProvider
import com.sky.core.player.sdk.util.HardwareCapabilities
import app.util.PlayerConfigurationFactory
import app.util.PlayerInitializer
import app.error.ServiceException
import io.flutter.plugin.common.BinaryMessenger
import app.download.BookingStatus
import app.download.ConfirmationResult
import app.download.DaysSinceModified
import app.download.DownloadRequest2
import app.download.LinearPlayout
import app.download.LiveEventRequest
import app.download.PinRecord
import app.download.PlaybackConfig
import app.download.PreviewRequest
import app.download.VodPlayout
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.Result

/**
 * Bridges Dart Pigeon requests to the CVSDK DownloadManager and forwards progress updates back to Flutter.
 */
class CvsdkDownloadManager(
    binaryMessenger: BinaryMessenger,
    private val context: Context,
    private val coreSdk: CoreSDK = CoreSDK.getInstanceOrCreate(),
    private val cvsdkInitializer: PlayerInitializer = PlayerInitializer,
    private val configurationFactory: PlayerConfigurationFactory = PlayerConfigurationFactory,
    private val cvsdkDatabaseRepository: DatabaseRepository = DatabaseRepository(),
    private val notificationPermissionCallback: () -> Unit = {},
) : DownloadsApi,
    OvpIntegrationProvider {
    // Built in init around a DownloadsApi2 on the same messenger, but only attached to the
    // downloader once loadPlayer succeeds, so no progress reaches Flutter before then.
    private val downloadListener: DownloadManagerListener
    // Assigned only in loadPlayer's success callback; any method that reads it earlier throws
    // UninitializedPropertyAccessException, and a later successful loadPlayer replaces it and adds
    // the listener again.
    private lateinit var downloader: DownloadManager
    // Holds the request built by each startDownload call, by content id; a new call for the same
    // content replaces it. It is never cleared.
    private val pendingDownloads = ConcurrentHashMap<String, DownloadRequest2>()

    init {
        // Runs before downloadListener is assigned, which is harmless because only loadPlayer's
        // success callback reads the listener.
        DownloadsApi.setUpWithSuffixDefault(binaryMessenger, this)
        downloadListener = DownloadManagerListener(DownloadsApi2(binaryMessenger))
    }

    // Like confirmTransaction and cancelTransaction below, this answers synchronously by passing
    // the given id straight back, with no SDK call or lookup.
    override fun checkTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>,
    ) {
        callback.onSuccess(transactionId)
    }

    override fun confirmTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>,
    ) {
        callback.onSuccess(transactionId)
    }

    override fun cancelTransaction(
        transactionId: String,
        callback: SingleShotCallback<String, ServiceException>,
    ) {
        callback.onSuccess(transactionId)
    }

    override fun fetchTransactions(
        transactionId: List<String>,
        callback: SingleShotCallback<ConfirmationResult, ServiceException>,
    ) {
        // The ids come back unchanged, paired with an empty map, so the result's second field is
        // always empty here.
        callback.onSuccess(ConfirmationResult(transactionId, mapOf()))
    }

    override fun fetchPlayerStatus(callback: SingleShotCallback<PinRecord, Exception>) {}

    override fun queryContentIds(
        status: BookingStatus,
        options: DaysSinceModified,
        callback: SingleShotCallback<List<String>, ServiceException>,
    ) {
        throw NotImplementedError(cl.i_2.a(30046))
    }

    override fun getContentRating(
        contentId: String,
        maturityRating: Int?,
        callback: SingleShotCallback<DownloadRequest2, ServiceException>,
    ) {
        Log.d(cl.i_2.a(30031), cl.i_2.a(30032))
        // Returns the request the latest startDownload of this contentId built; fails until one
        // has.
        pendingDownloads[contentId]?.let {
            callback.onSuccess(it)
        } ?: callback.onError(ServiceException(cl.i_2.a(30033)))
    }

    // Always false; setEnabled below stores nothing, so calling it never changes this answer.
    override fun isEnabled(): Boolean {
        return false
    }

    override fun setEnabled(state: Boolean) {}

    override fun registerSession(ovpSessionItem: ContentPlaybackRequest) {}

    override fun updateBookmark(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata,
        bookmark: Long,
        timestamp: Long,
        callback: SingleShotCallback<Unit, ServiceException>,
    ) {
    }

    override fun startSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        callback: SingleShotCallback<PreviewRequest, Exception>,
        sessionCapabilities: HardwareCapabilities,
    ) {}

    override fun playSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger?,
        isPrefetch: Boolean,
        callback: SingleShotCallback<LinearPlayout, Exception>,
        sessionCapabilities: HardwareCapabilities,
    ) {}

    override fun prefetchSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger?,
        isPrefetch: Boolean,
        callback: SingleShotCallback<VodPlayout, Exception>,
        sessionCapabilities: HardwareCapabilities,
    ) {
    }

    override fun loadSession(
        sessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata?,
        journeyContext: PlaybackTrigger?,
        isPrefetch: Boolean,
        callback: SingleShotCallback<LiveEventRequest, Exception>,
        sessionCapabilities: HardwareCapabilities,
    ) {}

    override fun updateStreamPosition(
        ovpSessionItem: ContentPlaybackRequest,
        sessionMetadata: SessionMetadata,
        streamPosition: () -> Int,
        callback: SingleShotCallback<Unit, ServiceException>,
    ) {
    }

    override fun getDrmLicense(
        drmType: DrmType,
        callback: SingleShotCallback<LicenceSession, Exception>,
    ) {
    }

    // Fixed at 0.0 whatever setBitrate was given, since setBitrate keeps no value.
    override fun getBitrate(): Double = 0.0

    override fun setBitrate(bps: Double) {}

    override fun loadPlayer(
        playerName: String,
        callback: (Result<com.welravel.skystore.downloadsapi.Result>) -> Unit,
    ) {
        Log.d(cl.i_2.a(30025), cl.i_2.a(30026))
        // Passing this as the integration provider means the SDK calls the OVP overrides above.
        // The Flutter callback fires once, from either branch; on failure the SDK's error is
        // forwarded unchanged.
        cvsdkInitializer.initialize(
            coreSdk = coreSdk,
            configurationFactory = configurationFactory,
            context = context,
            videoPlatformIntegrationProvider = this,
            playerName = playerName,
            completable =
                SingleShotCallback(
                    onSuccess = {
                        // The download manager is only available once the SDK has been initialised
                        downloader = coreSdk.getDownloadManager()
                        downloader.addObserver(downloadListener)
                        callback(Result.success(OptionalDownloadId()))
                    },
                    onError = { callback(Result.failure(it)) },
                ),
        )
    }

    override fun removeItem(
        item: DownloadItem,
        callback: (Result<Unit>) -> Unit,
    ) {
        // Requires a matching asset: reports a failure if none has this contentId.
        val download = downloader.getAssets().firstOrNull { it.contentIdentifier == item.contentId }
        if (download == null) {
            callback(Result.failure(NoSuchElementException("No download found for contentId " + item.contentId)))
            return
        }

        // Success is reported only when the SDK's remove callback succeeds, not when remove is
        // called.
        downloader.remove(
            download,
            callback =
                SingleShotCallback(
                    { callback(Result.success(Unit)) },
                    { callback(Result.failure(it)) },
                ),
        )
    }

    override fun startDownload(
        options: DownloadOptions,
        callback: (Result<DownloadItem>) -> Unit,
    ) {
        Log.d(cl.i_2.a(30049), cl.i_2.a(30050))

        // Called on every request before any validation, so even a request rejected below triggers
        // it.
        notificationPermissionCallback()

        // Fields are checked in the order manifest, license, contentId, and only the first empty
        // one is reported; with both manifest and license empty, only the manifest message is
        // returned.
        if (options.manifest.isEmpty()) {
            callback(Result.failure(Throwable(cl.i_2.a(30051))))
            return
        } else if (options.license.isEmpty()) {
            callback(Result.failure(Throwable(cl.i_2.a(30052))))
            return
        } else if (options.contentId.isEmpty()) {
            callback(Result.failure(Throwable(cl.i_2.a(30053))))
            return
        }

        // Also catches exceptions thrown synchronously by downloader.startDownload, including the
        // one raised when loadPlayer has not yet succeeded, and turns them into a failure result.
        try {
            // DRM config
            val tokenUrl = options.license.split(cl.i_2.a(30054)).first()
            // tokenUrl is the part of the license before the first separator, or the whole license
            // if the separator is absent; split always yields at least one element, so first()
            // cannot throw. The full license string is still sent as the acquisition URL.
            val licenseRequest =
                PlaybackConfig.LicenseRequest(
                    type = DrmType.Widevine,
                    assetId = options.contentId,
                    licenceToken = tokenUrl,
                    null,
                    licenceAcquisitionUrl = options.license,
                )

            // Endoint config
            val endpoints =
                listOf(
                    PlaybackConfig.Endpoint(
                        url = options.manifest,
                        name = cl.i_2.a(30055),
                    ),
                )

            // The stream format is taken from the manifest URL itself, so the manifest alone
            // decides it.
            val endpointConfig =
                PlaybackConfig.EndpointConfig(
                    endpoints,
                    PlaybackConfig.StreamFormat.createFromManifest(options.manifest),
                )

            // Each call draws a fresh random transactionId, so a repeated start for the same
            // content stores a request with a new id.
            val request =
                DownloadRequest2(
                    asset = endpointConfig,
                    contentId = options.contentId,
                    protection = licenseRequest,
                    rating = options.ageRatingId,
                    transactionId = UUID.randomUUID().toString(),
                )
            // Stored before the SDK download begins, so getContentRating can return this request
            // even if the download then fails or the SDK throws.
            pendingDownloads[options.contentId] = request

            // The SDK receives an item built straight from the options; the request stored above
            // is not passed to the downloader.
            val item = options.toSkyDownload()
            downloader.startDownload(
                item,
                SingleShotCallback(
                    onSuccess = { download ->
                        Log.d(cl.i_2.a(30015), cl.i_2.a(30016))
                        callback(Result.success(download.toDownloadInfo()))
                    },
                    onError = { exception ->
                        Log.e(cl.i_2.a(30018), cl.i_2.a(30019), exception)
                        callback(Result.failure(exception))
                    },
                ),
            )
        } catch (error: Exception) {
            Log.e(cl.i_2.a(30049), cl.i_2.a(30058), error)
            // The callback gets the original exception, so Flutter sees the same error type that
            // was thrown.
            callback(Result.failure(error))
        }
    }

    override fun listItems(callback: (Result<List<DownloadItem>>) -> Unit) {
        // associateBy keeps the last database row when several share a contentId. Assets with no
        // matching row get a null bookmark, e.g. two SDK assets and one database row give one item
        // with a bookmark and one without.
        val databaseDownloads = cvsdkDatabaseRepository.readDownloads(context).associateBy { it.contentId }
        val downloads =
            downloader.getAssets().map { download ->
                download.toDownloadInfo(databaseDownloads[download.contentIdentifier]?.bookmarkPositionMilliseconds)
            }
        // The list follows the SDK's assets, so database rows without a matching asset are left
        // out.
        callback(Result.success(downloads))
    }

    override fun pauseDownload(
        item: DownloadItem,
        callback: (Result<Unit>) -> Unit,
    ) {
        Log.d(cl.i_2.a(30061), cl.i_2.a(30062))
        // Only the first asset with this contentId is paused, and success is reported right after
        // pause is called, without waiting for any SDK confirmation.
        val download = downloader.getAssets().firstOrNull { it.contentIdentifier == item.contentId }
        if (download != null) {
            downloader.pause(download)
            callback(Result.success(Unit))
        } else {
            val exception = Throwable(cl.i_2.a(30064) + item.contentId)
            callback(Result.failure(exception))
        }
    }

    override fun resumeDownload(
        item: DownloadItem,
        callback: (Result<Unit>) -> Unit,
    ) {
        Log.d(cl.i_2.a(30076), cl.i_2.a(30077))
        // As with pause, only the first matching asset is resumed and success is returned straight
        // after the call.
        val download = downloader.getAssets().firstOrNull { it.contentIdentifier == item.contentId }
        if (download != null) {
            downloader.resume(download)
            callback(Result.success(Unit))
        } else {
            val exception = Throwable(cl.i_2.a(30079) + item.contentId)
            callback(Result.failure(exception))
        }
    }

    override fun getDownloads(callback: (Result<DownloadError>) -> Unit) {
        throw NotImplementedError(cl.i_2.a(30087))
    }

    override fun updatePolicy(
        policy: DeleteAllDownloadsPolicy,
        callback: (Result<Unit>) -> Unit,
    ) {
        throw NotImplementedError(cl.i_2.a(30098))
    }

    override fun sendMessage(
        msg: DownloadId,
        callback: (Result<Unit>) -> Unit,
    ) {
        Log.d(cl.i_2.a(30093), cl.i_2.a(30094))
        // The message content is not read; every call resets the downloader and then reports
        // success.
        downloader.reset()
        callback(Result.success(Unit))
    }
}
