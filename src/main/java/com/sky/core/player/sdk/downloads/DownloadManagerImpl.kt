package com.sky.core.player.sdk.downloads

import android.content.Context
import android.media.MediaDrm
import android.net.Uri
import android.os.StatFs
import androidx.annotation.VisibleForTesting
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadRequest
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.drm.DrmScheme
import com.comcast.helio.offline.DownloadTracker
import com.comcast.helio.offline.LicenseDao2
import com.comcast.helio.offline.OfflineLicense
import com.sky.core.player.sdk.common.AudioTrackProvider
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.BlockCompletable
import com.sky.core.player.sdk.common.DrmDeviceInfo
import com.sky.core.player.sdk.common.DecoderFlag
import com.sky.core.player.sdk.common.downloads.Bookmark
import com.sky.core.player.sdk.common.downloads.DownloadCancelledException
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadItemData
import com.sky.core.player.sdk.common.downloads.SelectionRequest
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.DownloadStatus
import com.sky.core.player.sdk.common.downloads.LicenseInformation
import com.sky.core.player.sdk.common.downloads.Track
import com.sky.core.player.sdk.concurrent.CountDownLatch2
import com.sky.core.player.sdk.concurrent.CountDownLatchImpl
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.db.OfflineInfo
import com.sky.core.player.sdk.db.RoomDatabaseBase
import com.sky.core.player.sdk.db.StateEntity
import com.sky.core.player.sdk.db.TableObserver
import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import com.sky.core.player.sdk.playerEngine.playerBase.HelioAudioTrackFilterAdapter
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.ParcelSerializer
import com.sky.core.player.sdk.util.ParcelSerializerImpl
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.downloads.DownloadUtil.Companion.keySystem
import com.sky.core.player.sdk.util.UrlOptions
import com.sky.core.player.sdk.util.UrlUtil
import errors.DownloadError
import app.download.DownloadRequest2
import app.download.PlaybackConfig
import app.error.DownloadException
import app.error.ServiceException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

import java.io.File
import java.io.IOException
import java.util.Date
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import androidx.media3.common.StreamKey
import androidx.media3.exoplayer.offline.B

/**
 * Dependencies come from the container. Properties declared with "by kodein" are resolved on first
 * use, and the direct.instance() calls are resolved while the object is built. The marshaller
 * turns DownloadItemData into a download request's data and back again.
 */
class DownloadManagerImpl(
    private val kodein: DIAware,
    private val marshaller: ParcelSerializer = ParcelSerializerImpl()
) : ReleasableDownloadManager {
    /**
     * There is a single observer: addObserver replaces it and reset clears it. Every notification
     * reads the field with a null check, so nothing is sent while no observer is set.
     */
    @Volatile
    private var downloadObserver: DownloadEventListener? = null
    private val tag = cl.i_2.a(14467)
    private val offlineManager: DownloadTracker by kodein.instance()
    private val drmRequestHelper: DownloadUtil by kodein.instance()
    private val ovpService: OvpSessionHandler by kodein.instance()
    /**
     * This tagged scope runs deleteAll, deletePendingDownloads and the license event subscription.
     */
    private val coroutineScope: CoroutineScope by kodein.instance(cl.i_2.a(14468))
    private val downloadDatabase: RoomDatabaseBase by kodein.instance()
    private val urlBuilderFactory: (Uri.Builder) -> UrlOptions by kodein.factory()
    private val context: Context by kodein.instance(cl.i_2.a(14469))
    /**
     * Holds the content ids of items that were removed while still initialising. onPrepared
     * consumes an entry to cancel track selection, and a successful server cancel also drops the
     * entry.
     */
    private var removedIds: MutableList<String> = ArrayList()
    /**
     * Resolved eagerly, unlike the delegated properties, because the init block uses it straight
     * away.
     */
    private val licenseProvider: LicenseDao2 = kodein.direct.instance()
    /**
     * Cached licenses without their key data, keyed by the license's contentId. Lookups match that
     * key against a download's stream URL, either request.uri or item.url.
     */
    private val offlineLicenses = mutableMapOf<String, OfflineLicense>()
    /**
     * Playback bookmarks by content id, loaded from the offline info table and refreshed from row
     * changes.
     */
    private val completedDownloads = mutableMapOf<String, Bookmark>()
    /**
     * State records keyed by "transactionId/contentId". This map is read and written
     * synchronously, while database writes are queued behind it.
     */
    private val pendingRecords = mutableMapOf<String, StateEntity>()
    private val licenseStore: UrlUtil by kodein.instance()

    /** Downloads that are still being initialised, keyed by content id */
    @VisibleForTesting
    val downloadItems = mutableMapOf<String, DownloadItem>()
    /**
     * Provides the background queue for database and license work, and the foreground hop used for
     * callbacks.
     */
    private val taskQueue: ThreadScope = kodein.direct.instance()
    private val downloadListener = object : DownloadTracker.DownloadListener2 {
        // The tracker reports every state change here. The item is converted first, its state
        // record is brought in line, and the placeholder is dropped once the item is past
        // Initialising. The observer is told through onDownloadAdded, which serves both new and
        // changed items.
        override fun onDownloadChanged(download: Download) {
            val item = download.toDownloadItem()
            item.notifyDownloadChanged()
            if (item.state != DownloadState.Initialising) {
                downloadItems.remove(item.contentId)
            }
            downloadObserver?.onDownloadAdded(item)
        }

        override fun onDownloadAdded(download: Download) {
            downloadObserver?.onDownloadAdded(download.toDownloadItem())
        }
    }

    /**
     * Attaches the tracker listener, queues the in-memory cache load, pauses queued downloads, and
     * then subscribes to license events and database changes.
     */
    init {
        offlineManager.addListener(downloadListener)

        // Load the persisted licenses, bookmarks and state records into memory
        taskQueue.runInBackground {
            // License key data is replaced by an empty array, so only the dates and metadata are
            // kept in memory.
            offlineLicenses.putAll(
                licenseProvider.getAllLicenses().associate { it.contentId to it.copy(data = ByteArray(0)) }
            )
            completedDownloads.putAll(
                downloadDatabase.getDatabase().getOfflineInfoDao().getAll()
                    .associate { it.contentId to Bookmark(it.bookmark.toLong(), it.timestamp) }
            )
            pendingRecords.putAll(
                downloadDatabase.getDatabase().getStateDao().getAll().map { it.id to it }.toMap()
            )
        }

        // Downloads still queued from an earlier session are paused. None of them starts again
        // until resume is called with its id.
        val downloads = offlineManager.getDownloads()

        val queued = downloads.filter { it.state == Download.STATE_QUEUED }
        for (queuedDownload in queued) {
            offlineManager.pauseDownload(queuedDownload.request.id)
        }

        observeLicenseUpdates()
        registerDatabaseObserver()
    }

    /**
     * A change to the database named by the first constant wipes every download. A row change in
     * the table named by the second constant refreshes that content's bookmark. All other changes
     * are only logged.
     */
    private fun registerDatabaseObserver() {
        downloadDatabase.addObserver(object : TableObserver {

            override fun onDatabaseChanged(dbName: String) {
                if (dbName == cl.i_2.a(1764)) {
                    CvLogger.warn(tag) { "Database $dbName changed, deleting all downloads" }
                    // The completion is empty, so nothing waits for the wipe to finish.
                    deleteAll { }
                } else {
                    CvLogger.info(tag) { "onDatabaseChanged $dbName" }
                }
            }

            // For example, a new bookmark row for id "abc" updates completedDownloads["abc"]. If
            // the tracker still has "abc", the rebuilt item, which now carries the bookmark, goes
            // to the observer. A null id or a missing row does nothing.
            override fun onRowChanged(dbName: String, tableName: String, updatedId: String?) {
                if (tableName == cl.i_2.a(1762)) {
                    CvLogger.verbose(tag) { "onRowChanged $dbName $tableName $updatedId" }
                    if (updatedId != null) {
                        val bookmark = downloadDatabase.getDatabase().getOfflineInfoDao().get(updatedId)
                        if (bookmark != null) {
                            completedDownloads[updatedId] = Bookmark(bookmark.bookmark.toLong(), bookmark.timestamp)
                            val download = offlineManager.getDownload(updatedId)
                            if (download != null) {
                                val item = download.toDownloadItem()
                                taskQueue.runInForeground { downloadObserver?.onDownloadAdded(item) }
                            }
                        }
                    }
                } else {
                    CvLogger.verbose(tag) { "Ignoring change $dbName $tableName $updatedId" }
                }
            }

        })
    }

    /**
     * Decides whether a failed server removal keeps its state record. For example, a 404 drops the
     * record, so the removal is never tried again. A 503, or an exception with no HTTP code, keeps
     * the record, so getDownloads still lists it and deletePendingDownloads tries again.
     */
    private fun handleRemovalError(exception: ServiceException, assetToRemove: DownloadItem) {
        CvLogger.error(tag, exception) { "Failed to remove ${assetToRemove.contentId}" }
        val statusCode = exception.httpErrorCode
        if (statusCode != null && statusCode in 400..499) {
            CvLogger.warn(tag) { "Removing state record of ${assetToRemove.contentId}" }
            removeStateRecord(assetToRemove)
        } else {
            CvLogger.warn(tag) { "Keeping state record of ${assetToRemove.contentId}" }
        }
    }

    /**
     * A MediaDrm is fetched from the container on every call. drmRequestHelper narrows the tracks
     * by DRM type, software decoding, minimum quality cap and audio languages. The request's own
     * trackSelector then makes the final choice and reports it to callback, which is the callback
     * built by trackSelectionCallback.
     */
    private fun selectTracks(
        helper: DownloadHelper,
        downloadOptions: SelectionRequest,
        drmType: DrmType,
        callback: SingleShotCallback<Set<Track>, Exception>
    ) {
        val drm: MediaDrm = kodein.direct.instance()
        val tracks = drmRequestHelper.selectDownloadableTracks(
            helper,
            drmType,
            drm,
            isSoftwareDecodingRequired(downloadOptions, drmType),
            downloadOptions.minVideoQualityCap,
            downloadOptions.audioLanguages
        )
        downloadOptions.trackSelector.selectTracks(tracks, callback)
    }

    /**
     * The when covers all three flags. For example, FORCE_SW_DECODING gives true even for clear
     * content, while USE_MAX_DEVICE_LEVEL gives false for every DRM type.
     */
    private fun isSoftwareDecodingRequired(downloadOptions: SelectionRequest, drmType: DrmType): Boolean =
        when (downloadOptions.drmSecurityLevelMode) {
            // Clear content has no keys to decode; DRM content decodes in software on devices
            // the allowlist lacks.
            DecoderFlag.INTERNAL_ALLOWLIST ->
                drmType != DrmType.None && !DrmDeviceInfo.isDrmSupported(context, drmType)
            DecoderFlag.FORCE_SW_DECODING -> true
            DecoderFlag.USE_MAX_DEVICE_LEVEL -> false
        }

    /**
     * Attaches license dates and three metadata entries: the joined stream keys, the DRM type and
     * the security level mode. An item whose URL has no cached license comes back unchanged.
     */
    private fun addLicenseInformation(
        downloadItem: DownloadItem,
        url: String,
        streamKeyRequest: DownloadRequest,
        downloadResponse: DownloadRequest2,
        downloadOptions: SelectionRequest
    ): DownloadItem {
        val license = offlineLicenses[url] ?: return downloadItem
        val metadata = HashMap<String, String>()
        // The stream keys are joined with the separator constant, one toString per key.
        metadata[cl.i_2.a(14473)] = streamKeyRequest.streamKeys.joinToString(cl.i_2.a(14472)) { it.toString() }
        metadata[cl.i_2.a(14474)] = downloadResponse.protection.type.toString()
        metadata[cl.i_2.a(14475)] = downloadOptions.drmSecurityLevelMode.toString()
        // A stored time of -1 means none and becomes a null date.
        val licenseExpiry = license.licenseStartMillis.takeIf { it != -1L }?.let { Date(it) }
        val playbackExpiry = license.expirationMillis.takeIf { it != -1L }?.let { Date(it) }
        return downloadItem.copy(licenseInformation = LicenseInformation(licenseExpiry, playbackExpiry, metadata))
    }

    /** Keeps the stored state record in line with the state of the download */
    @Synchronized
    private fun DownloadItem.notifyDownloadChanged() {
        // This is synchronized on the manager instance. If an item is in progress and has no
        // record, it gets a DownloadInProgress record. If an in-progress item has a
        // PendingCancellation record, the removal that was asked for earlier is completed. If an
        // item is Downloaded and its record says DownloadInProgress, the record becomes Downloaded
        // and the server transaction is confirmed once the database write is done. Nothing else
        // changes the record.
        val inProgress = state == DownloadState.Queued ||
            state == DownloadState.Paused ||
            state == DownloadState.Downloading
        if (inProgress && !pendingRecords.containsKey(key)) {
            updateStateRecord(this, DownloadStatus.DownloadInProgress)
        } else {
            if (inProgress && pendingRecords[key]?.ovpState == DownloadStatus.PendingCancellation) {
                remove(this)
                return
            }
            if (state == DownloadState.Downloaded &&
                pendingRecords[key]?.ovpState == DownloadStatus.DownloadInProgress
            ) {
                updateStateRecord(this, DownloadStatus.Downloaded) {
                    // The confirm result is ignored, because both handlers of this callback do
                    // nothing.
                    finaliseOvpDownload(this, SingleShotCallback({ }, { }))
                }
            }
        }
    }

    /**
     * The record copies the item's tracker state along with the server status, so each write keeps
     * both.
     */
    private fun updateStateRecord(
        downloadItem: DownloadItem,
        state: DownloadStatus,
        onUpdated: (String) -> Unit = {}
    ) {
        CvLogger.info(tag) { "Updating state of ${downloadItem.contentId} to $state" }
        val record = StateEntity(
            contentId = downloadItem.contentId,
            transactionId = downloadItem.id,
            assetId = downloadItem.assetId,
            url = downloadItem.url,
            state = downloadItem.state,
            ovpState = state
        )
        // The in-memory record is replaced before the database write is queued, so a following
        // getStateRecord or remove on this thread already sees the new status. onUpdated runs on
        // the database thread after the insert.
        pendingRecords[downloadItem.key] = record
        taskQueue.runInBackground {
            downloadDatabase.getDatabase().getStateDao().insertOrReplace(record)
            onUpdated(record.contentId)
        }
    }

    /**
     * With a license URL, the license is fetched on the background queue, and a failure removes
     * the item before the download is failed. Without a URL, the item goes straight to callback on
     * the calling thread.
     */
    private fun acquireLicense(
        helper: DownloadHelper,
        downloadResponse: DownloadRequest2,
        downloadOptions: SelectionRequest,
        downloadItem: DownloadItem,
        url: String,
        callback: SingleShotCallback<DownloadItem, DownloadError>
    ) {
        val licenseUrl = downloadResponse.protection.licenceAcquisitionUrl
        if (licenseUrl != null) {
            taskQueue.runInBackground {
                try {
                    storeOfflineLicense(downloadOptions, downloadResponse.protection.type, helper, licenseUrl, url)
                    CvLogger.debug(tag) { "License stored for ${downloadOptions.contentId}" }
                    callback.onSuccess(downloadItem)
                } catch (e: Exception) {
                    remove(downloadItem)
                    failDownload(
                        cl.i_2.a(2246) + downloadOptions.contentId + cl.i_2.a(2247) + e.message,
                        downloadOptions.contentId,
                        downloadItem,
                        e,
                        callback
                    )
                }
            }
        } else {
            callback.onSuccess(downloadItem)
        }
    }

    /**
     * Sends the server cancel for the item's transaction id, logs the outcome, and passes the
     * result or the ServiceException through unchanged.
     */
    private fun cancelOvpDownload(item: DownloadItem, callback: SingleShotCallback<String, ServiceException>) {
        CvLogger.info(tag) { "Cancelling download ${item.contentId}" }
        ovpService.cancelTransaction(item.id, SingleShotCallback(
            { response ->
                CvLogger.info(tag) { "Cancelled download ${item.contentId}" }
                callback.onSuccess(response)
            },
            { exception ->
                CvLogger.warn(tag, exception) { "Failed to cancel download ${item.contentId}" }
                callback.onError(exception)
            }
        ))
    }

    /**
     * Free space is the block size multiplied by the number of available blocks. For example, 4096
     * bytes × 1000 blocks gives 4,096,000 bytes. If the minimum is 5,000,000 bytes, the download
     * fails; if it is 4,000,000, next runs. A minimum below -1 skips the check.
     */
    private fun checkFreeSpace(
        options: SelectionRequest,
        callback: SingleShotCallback<DownloadItem, DownloadError>,
        next: () -> Unit
    ) {
        // The directory comes from the container under a tag, and StatFs is built for it through a
        // container factory.
        val file: File = kodein.direct.instance(cl.i_2.a(14476))
        val fs = kodein.direct.instance<File, StatFs>(arg = file)
        val availableBlocksLong = fs.availableBlocksLong
        val freeSpace = fs.blockSizeLong * availableBlocksLong
        if (options.minimumFreeDiskSpaceToTryDownloadInBytes >= -1L && freeSpace < options.minimumFreeDiskSpaceToTryDownloadInBytes) {
            val message = cl.i_2.a(14477) + options.contentId + cl.i_2.a(14478) + freeSpace +
                cl.i_2.a(14479) + options.minimumFreeDiskSpaceToTryDownloadInBytes + cl.i_2.a(14480)
            CvLogger.warn(tag) { message }
            // The placeholder from downloadItems is passed along and may be null. failDownload
            // also drops it.
            failDownload(message, options.contentId, downloadItems[options.contentId], null, callback)
        } else {
            next()
        }
    }

    /**
     * Builds a tracker helper for the URL, stream type and key system, together with a
     * HelioTrackSelector that uses the default parameters and the tracker's factory. An audio
     * track filter is added only when enableAudioTrackFiltering is set.
     */
    private fun createDownloadHelper(
        url: String,
        streamType: String,
        drmType: DrmType,
        downloadOptions: SelectionRequest
    ): DownloadHelper {
        val audioTrackFilter = if (downloadOptions.enableAudioTrackFiltering) {
            val capabilities: HardwareCapabilities = kodein.direct.instance(cl.i_2.a(14481))
            HelioAudioTrackFilterAdapter(
                kodein.direct.instance<HardwareCapabilities, AudioTrackProvider>(arg = capabilities),
                capabilities
            )
        } else {
            null
        }
        return offlineManager.createDownloadHelper(url, streamType, drmType.keySystem) { factory ->
            HelioTrackSelector(
                context,
                DownloadHelper.getDefaultTrackSelectorParameters(context),
                factory,
                audioTrackFilter
            )
        }
    }

    /**
     * Sends the server's checkTransaction call for the item's transaction id. This is the call
     * remove makes for PendingDelete records; the result or the ServiceException is passed
     * through.
     */
    private fun deleteOvpDownload(item: DownloadItem, callback: SingleShotCallback<String, ServiceException>) {
        CvLogger.info(tag) { "Deleting download ${item.contentId}" }
        ovpService.checkTransaction(item.id, SingleShotCallback(
            { response ->
                CvLogger.info(tag) { "Deleted download ${item.contentId}" }
                callback.onSuccess(response)
            },
            { exception ->
                CvLogger.warn(tag, exception) { "Failed to delete download ${item.contentId}" }
                callback.onError(exception)
            }
        ))
    }

    /**
     * Widevine licenses are fetched through licenseProvider and cached without their key data
     * under the content URL. A null license caches nothing and raises no error. DrmType.None does
     * nothing. Any other type throws, and acquireLicense catches that and fails the download.
     */
    private fun storeOfflineLicense(
        downloadOptions: SelectionRequest,
        type: DrmType,
        helper: DownloadHelper,
        licenseUri: String,
        contentUri: String
    ) {
        when (type) {
            DrmType.Widevine -> {
                val drmConfig = DrmConfig(
                    DrmScheme.Widevine,
                    licenseServerUrl = licenseUri,
                    forceSoftwareBackedDrmKeyDecoding = isSoftwareDecodingRequired(downloadOptions, DrmType.Widevine)
                )
                val license = licenseProvider.fetchLicense(helper, drmConfig, contentUri)
                if (license != null) {
                    offlineLicenses[contentUri] = license.copy(data = ByteArray(0))
                }
            }
            DrmType.None -> Unit
            else -> throw UnsupportedOperationException(cl.i_2.a(14485) + type)
        }
    }

    /**
     * Calls remove for each item in turn. The coroutine resumes with true when the item at the
     * last index reports success, and failures are only logged. deletePendingDownloads calls this
     * only with a non-empty list.
     */
    private suspend fun removeAll(items: List<DownloadItem>): Boolean = suspendCoroutine { continuation ->
        items.forEachIndexed { index, item ->
            remove(item, SingleShotCallback(
                { id ->
                    CvLogger.debug(tag) { "Removed $id" }
                    if (index == items.lastIndex) {
                        continuation.resume(true)
                    }
                },
                { exception ->
                    CvLogger.debug(tag) { "Failed to remove: ${exception.message}" }
                }
            ))
        }
    }

    /**
     * Sends the server confirm for the transaction id, once the tracker has finished the download,
     * and passes the outcome through.
     */
    private fun finaliseOvpDownload(item: DownloadItem, callback: SingleShotCallback<String, ServiceException>) {
        CvLogger.info(tag) { "Finalising download ${item.contentId}" }
        ovpService.confirmTransaction(item.id, SingleShotCallback(
            { response ->
                CvLogger.info(tag) { "Finalised download ${item.contentId}" }
                callback.onSuccess(response)
            },
            { exception ->
                CvLogger.warn(tag, exception) { "Failed to finalise download ${item.contentId}" }
                callback.onError(exception)
            }
        ))
    }

    /**
     * With no cached record, the status is derived from the item: Queued, Paused and Downloading
     * map to DownloadInProgress, and every other state, Initialising and Failed included, maps to
     * Downloaded. So remove on such an item with a non-blank transaction id takes the PendingDelete
     * path.
     */
    private fun getStateRecord(downloadItem: DownloadItem): StateEntity =
        pendingRecords[downloadItem.key] ?: StateEntity(
            contentId = downloadItem.contentId,
            transactionId = downloadItem.id,
            assetId = downloadItem.assetId,
            url = downloadItem.url,
            state = downloadItem.state,
            ovpState =
            when (downloadItem.state) {
                // These three are the states that notifyDownloadChanged also counts as in
                // progress.
                DownloadState.Queued, DownloadState.Paused, DownloadState.Downloading ->
                    DownloadStatus.DownloadInProgress
                else ->
                    DownloadStatus.Downloaded
            }
        )

    /**
     * Re-reads the license from the store on IO and stops if it is gone. It caches the license
     * without key data on Main, and stops there if no observer is set. Otherwise it looks for the
     * tracker download whose URI equals the license's contentId and reports the rebuilt item.
     */
    private suspend fun handleOfflineLicense(license: OfflineLicense) {
        val newLicense = withContext(Dispatchers.IO) {
            licenseProvider.findLicense(license.contentId)
        } ?: return
        withContext(Dispatchers.Main) {
            offlineLicenses[newLicense.contentId] = newLicense.copy(data = ByteArray(0))
        }
        // The observer is captured once here, so a reset during the IO step does not stop this
        // report.
        val downloadObserver = downloadObserver ?: return
        val download = withContext(Dispatchers.IO) {
            offlineManager.getDownloads().firstOrNull { it.request.uri.toString() == newLicense.contentId }
        } ?: return
        withContext(Dispatchers.Main) {
            downloadObserver.onDownloadAdded(download.toDownloadItem())
        }
    }

    private fun observeLicenseUpdates() {
        // Nothing is observed where the container binds no download event stream. Only license
        // events do anything; every other event type is ignored.
        val eventStream: DownloadEventStream = kodein.direct.instanceOrNull() ?: return
        // The subscription runs inside coroutineScope and lasts as long as that scope does.
        coroutineScope.launch {
            eventStream.subscribe { event ->
                when (event) {
                    is DownloadEvent.LicenseEvent -> handleOfflineLicense(event.license)
                }
            }
        }
    }

    /**
     * Builds the callback handed to selectTracks. On success, background work maps the tracks,
     * acquires the license, adds license information and adds the download to the tracker. A
     * selection error, including the CancellationException raised in onPrepared, removes the item
     * and fails the download.
     */
    private fun trackSelectionCallback(
        helper: DownloadHelper,
        downloadResponse: DownloadRequest2,
        downloadOptions: SelectionRequest,
        downloadItem: DownloadItem,
        url: String,
        callback: SingleShotCallback<DownloadItem, DownloadError>
    ): SingleShotCallback<Set<Track>, Exception> = SingleShotCallback(
        { tracks ->
            taskQueue.runInBackground {
                // An exception from any step of the start cancels the item first. The failure is
                // then reported through the same callback; a null message reads "null".
                val failStart = { item: DownloadItem, error: Exception ->
                    remove(item)
                    failDownload(
                        cl.i_2.a(18918) + downloadOptions.contentId + cl.i_2.a(18919) + error.message,
                        downloadOptions.contentId,
                        item,
                        error,
                        callback
                    )
                }
                try {
                    // The track map that drmRequestHelper builds from the chosen tracks is passed
                    // to helper.B. An exception from either call ends the start.
                    helper.B(drmRequestHelper.createTrackMap(tracks))
                } catch (error: Exception) {
                    failStart(downloadItem, error)
                    return@runInBackground
                }
                acquireLicense(helper, downloadResponse, downloadOptions, downloadItem, url, SingleShotCallback(
                    { licensedItem ->
                        try {
                            // The content id becomes the tracker request id, which is why pause,
                            // resume and removeDownload use contentId.
                            val tempRequest = helper.getDownloadRequest(licensedItem.contentId, null)
                            val updatedItem = addLicenseInformation(
                                licensedItem, url, tempRequest, downloadResponse, downloadOptions
                            )
                            offlineManager.addDownload(buildDownloadRequest(tempRequest, updatedItem))
                            // The resulting item is reported on the main thread.
                            taskQueue.runInForeground { callback.onSuccess(updatedItem) }
                        } catch (error: Exception) {
                            failStart(licensedItem, error)
                        }
                    },
                    { error -> callback.onError(error) }
                ))
            }
        },
        { exception ->
            remove(downloadItem)
            failDownload(
                cl.i_2.a(1648) + downloadOptions.contentId + cl.i_2.a(1649) + exception.message,
                downloadOptions.contentId,
                downloadItem,
                exception,
                callback
            )
        }
    )

    /**
     * Asks the server for the content with the persona maturity rating and checks free space. It
     * then builds the item and the URL, maps the transport to a content type, prepares a helper,
     * and moves on to track selection. A failed server call fails the download with the
     * placeholder.
     */
    private fun requestOvpDownload(options: SelectionRequest, callback: SingleShotCallback<DownloadItem, DownloadError>) {
        ovpService.getContentRating(options.contentId, options.personaMaturityRating, SingleShotCallback(
            { response ->
                checkFreeSpace(options, callback) {
                    try {
                        val drmType = response.protection.type
                        // The caller's metadata first, then what it makes of the server's answer,
                        // which wins on equal keys.
                        val metaData = HashMap<String, String>()
                        // For example, caller metadata {a:1} combined with an onOvpResponse result
                        // of {a:2, b:3} gives {a:2, b:3}. Either source may be null.
                        options.metaData?.let { metaData.putAll(it) }
                        options.onOvpResponse(response)?.let { metaData.putAll(it) }
                        val primary = response.primaryStreamUrl
                        // With manifest manipulation the stream URL asks for low latency, secure and
                        // offline delivery.
                        val url = if (options.usesManifestManipulator) {
                            // Building the URL starts from the primary stream URL with no extra
                            // query parameters. The builder gets the three options through
                            // urlBuilderFactory.
                            licenseStore.buildUrl(primary, emptyMap()) {
                                urlBuilderFactory(this).enableLowLatency().enableSecureMode().enableOfflineMode()
                            }
                        } else {
                            primary
                        }
                        // Reuses the placeholder registered by startDownload. The item takes the
                        // server's transaction id, which the later confirm, cancel and check calls
                        // name.
                        val item = (downloadItems[options.contentId] ?: DownloadItem(options.contentId))
                            .copy(
                                id = response.transactionId,
                                url = url,
                                assetId = response.protection.assetId ?: cl.i_2.a(2056),
                                transport = PlaybackConfig.ManifestFormat.valueOf(response.asset.format.transport),
                                metaData = metaData
                            )
                        // The download tracker's content type for the stream's format.
                        val streamType = when (response.asset.format.transport) {
                            // Each of the three known transport constants maps to one content type
                            // constant for the tracker.
                            cl.i_2.a(2057) -> cl.i_2.a(2058)
                            cl.i_2.a(2059) -> cl.i_2.a(2060)
                            cl.i_2.a(2061) -> cl.i_2.a(2063)
                            else -> {
                                // This branch runs only for a transport that
                                // ManifestFormat.valueOf accepted earlier but that has no content
                                // type here. An unknown name throws before this point and lands in
                                // the catch.
                                remove(item)
                                failDownload(
                                    cl.i_2.a(2054) + response.asset.format.transport + cl.i_2.a(2062) + options.contentId,
                                    options.contentId,
                                    item,
                                    null,
                                    callback
                                )
                                // This leaves only the free-space continuation; the failure has
                                // already been reported.
                                return@checkFreeSpace
                            }
                        }
                        val helper = createDownloadHelper(url, streamType, drmType, options)
                        // Preparation runs asynchronously. Exactly one of onPrepared or
                        // onPrepareError continues the start.
                        helper.prepare(object : DownloadHelper.Callback {
                            override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
                                val selectionCallback =
                                    trackSelectionCallback(helper, response, options, item, url, callback)
                                // A removal that arrived while preparing is consumed here. The id
                                // is dropped so it applies once; the record goes back in progress,
                                // so the failure below cancels the server transaction, and the
                                // selection callback receives a CancellationException instead of
                                // any tracks being selected.
                                if (removedIds.contains(item.contentId)) {
                                    removedIds.remove(item.contentId)
                                    updateStateRecord(item, DownloadStatus.DownloadInProgress)
                                    selectionCallback.onError(CancellationException())
                                } else {
                                    // The tracks are selected with the DRM type from the server's
                                    // answer.
                                    selectTracks(helper, options, drmType, selectionCallback)
                                }
                            }

                            // A helper that cannot be prepared removes the item before the
                            // download is failed.
                            override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                                remove(item)
                                failDownload(
                                    "Failed to prepare download for ${options.contentId}: ${e.message}",
                                    options.contentId,
                                    item,
                                    e,
                                    callback
                                )
                            }
                        })
                    } catch (e: Exception) {
                        // A format or stream the engine can't take fails the download; the item
                        // is rebuilt from the content id, as the failure may come before it
                        // exists.
                        val item = DownloadItem(options.contentId).copy(id = response.transactionId)
                        remove(item)
                        failDownload(
                            cl.i_2.a(2064) + options.contentId + cl.i_2.a(2065) + e.message,
                            options.contentId,
                            item,
                            e,
                            callback
                        )
                    }
                }
            },
            { exception ->
                failDownload(
                    cl.i_2.a(1638) + options.contentId + cl.i_2.a(1639) + exception.message,
                    options.contentId,
                    downloadItems[options.contentId],
                    exception,
                    callback
                )
            }
        ))
    }

    /**
     * Decodes the DownloadItemData saved in the request data, updates it from the live Download,
     * and converts it to an item. With a cached license, the existing license information gets the
     * license's dates, where -1 means null, and it becomes Expired if isValidAt() is false. The
     * bookmark is attached last.
     */
    private fun Download.toDownloadItem(): DownloadItem {
        var item = marshaller.deserialize(request.data, DownloadItemData::class).update(this).to()
        val license = offlineLicenses[request.uri.toString()]
        if (license != null) {
            // Only information that already exists on the item is updated. An item without any
            // stays null even when a license is cached.
            val licenseInformation = item.licenseInformation?.let {
                it.copy(
                    license.licenseStartMillis.takeIf { expiry -> expiry != -1L }?.let { expiry -> Date(expiry) },
                    license.expirationMillis.takeIf { expiry -> expiry != -1L }?.let { expiry -> Date(expiry) }
                )
            }
            item = item.copy(licenseInformation = licenseInformation)
            if (licenseInformation != null && !licenseInformation.isValidAt()) {
                item = item.copy(state = DownloadState.Expired)
            }
        }
        val bookmark = completedDownloads[item.contentId]
        return if (bookmark != null) item.copy(bookmark = bookmark) else item
    }

    /**
     * Copies id, URI, MIME type, cache key, key set id and stream keys from the helper's request,
     * and replaces only the data with the serialised item.
     */
    private fun buildDownloadRequest(tempDownloadRequest: DownloadRequest, downloadItem: DownloadItem): DownloadRequest =
        DownloadRequest.Builder(tempDownloadRequest.id, tempDownloadRequest.uri)
            .setMimeType(tempDownloadRequest.mimeType)
            .setCustomCacheKey(tempDownloadRequest.customCacheKey)
            .setKeySetId(tempDownloadRequest.keySetId)
            .setStreamKeys(tempDownloadRequest.streamKeys)
            .setData(marshaller.serialize(DownloadItemData().from(downloadItem)))
            .build()

    /**
     * Logs the failure and drops the placeholder unless told not to. The callback gets, on the
     * foreground thread, an error whose item is marked Failed. The returned error carries the item
     * unchanged.
     */
    private fun failDownload(
        message: String,
        contentId: String,
        download: DownloadItem?,
        cause: Exception?,
        callback: SingleShotCallback<in DownloadItem, in DownloadError>,
        removeInitialisingState: Boolean = true
    ): DownloadError {
        CvLogger.error(tag, cause) { message }
        if (removeInitialisingState) {
            downloadItems.remove(contentId)
        }
        val error = DownloadError(contentId, message, download?.copy(state = DownloadState.Failed), cause)
        taskQueue.runInForeground { callback.onError(error) }
        return DownloadError(contentId, message, download, cause)
    }

    /**
     * Widevine licenses are deleted from the store and from the cache. None does nothing. Any
     * other type throws UnsupportedOperationException out to the caller of remove.
     */
    private fun removeLicense(type: DrmType, contentUri: String) {
        when (type) {
            DrmType.Widevine -> {
                licenseProvider.removeLicense(contentUri)
                offlineLicenses.remove(contentUri)
            }
            DrmType.None -> Unit
            else -> throw UnsupportedOperationException(cl.i_2.a(14489) + type)
        }
    }

    /**
     * The DRM type comes from the license's key system UUID. If the UUID matches no known scheme,
     * the DRM type name stored in the item's license metadata is used instead. A URL with no
     * cached license returns at once, and an unknown type is only logged.
     */
    private fun removeOfflineLicense(assetToRemove: DownloadItem) {
        val license = offlineLicenses[assetToRemove.url] ?: return
        val drmType = when (DrmScheme.fromUuid(UUID.fromString(license.keySystem))) {
            DrmScheme.Widevine -> DrmType.Widevine
            DrmScheme.PlayReady -> DrmType.PlayReady
            null -> assetToRemove.licenseInformation?.offlineMetaData?.get(cl.i_2.a(14491))?.let { name ->
                DrmType.values().firstOrNull { it.name == name }
            }
        }
        if (drmType != null) {
            removeLicense(drmType, assetToRemove.url)
        } else {
            CvLogger.warn(tag) { "Unknown DRM type for ${assetToRemove.contentId}" }
        }
    }

    /**
     * The in-memory record is removed at once. The database delete, and then onRemoved, are queued
     * only when a record existed.
     */
    private fun removeStateRecord(downloadItem: DownloadItem, onRemoved: (String) -> Unit = {}) {
        CvLogger.info(tag) { "Removing state record of ${downloadItem.contentId}" }
        val record = pendingRecords.remove(downloadItem.key)
        if (record != null) {
            taskQueue.runInBackground {
                downloadDatabase.getDatabase().getStateDao().delete(record)
                onRemoved(downloadItem.contentId)
            }
        }
    }

    /**
     * Stores a bookmark at position 0 with the current time as its save time, writing the database
     * row before updating the cache. The position is narrowed to an Int for the row.
     */
    @VisibleForTesting
    fun createBookmark(contentId: String, metadata: HashMap<String, String>? = HashMap()) {
        taskQueue.runInBackground {
            val bookmark = Bookmark(0L, System.currentTimeMillis())
            downloadDatabase.getDatabase().getOfflineInfoDao()
                .insertOrReplace(OfflineInfo(contentId, bookmark.time.toInt(), bookmark.saveTime, metadata))
            completedDownloads[contentId] = bookmark
            bookmark
        }
    }

    /**
     * Removes every tracker download and waits on a latch sized to their count. The completion
     * given to each remove counts the latch down. An empty list skips the latch. With finalise,
     * pending removals are then retried before onFinished runs.
     */
    override fun deleteAll(finalise: Boolean, onFinished: () -> Unit) {
        coroutineScope.launch {
            var latch: CountDownLatch2? = null
            val allDownloads = offlineManager.getDownloads()
            if (allDownloads.isNotEmpty()) {
                latch = CountDownLatchImpl(allDownloads.size)
            }
            allDownloads.map { it.toDownloadItem() }.forEach { item ->
                remove(item, BlockCompletable { latch?.countDown() })
            }
            latch?.await()
            if (finalise) {
                CvLogger.warn(tag) { "Deleting pending downloads" }
                deletePendingDownloads { onFinished() }
            } else {
                onFinished()
            }
        }
    }

    /**
     * A second start for a content id that still has a placeholder fails at once, and the existing
     * placeholder is kept by passing false. Otherwise a placeholder is registered, the observer is
     * told, pending removals are retried, and then the server request runs on the background
     * queue.
     */
    override fun startDownload(
        options: SelectionRequest,
        callback: SingleShotCallback<in DownloadItem, in DownloadException>
    ) {
        if (downloadItems[options.contentId] != null) {
            failDownload(cl.i_2.a(14496), options.contentId, null, null, callback, false)
            return
        }
        val downloadItem = DownloadItem(options.contentId)
        downloadItems[options.contentId] = downloadItem
        downloadObserver?.onDownloadAdded(downloadItem)
        val downloadCallback = SingleShotCallback<DownloadItem, DownloadError>(
            { item -> callback.onSuccess(item) },
            { error ->
                downloadItems.remove(options.contentId)
                // For example, an error caused by an IOException is passed on as it is. An error
                // with no exception, or with a CancellationException, becomes a cancellation error
                // that carries no item and wraps the original error.
                if (error.exception != null && error.exception !is CancellationException) {
                    callback.onError(error)
                } else {
                    callback.onError(
                        DownloadError(error.contentId, cl.i_2.a(1385), null, DownloadCancelledException(error))
                    )
                }
            }
        )
        taskQueue.runInBackground {
            deletePendingDownloads { requestOvpDownload(options, downloadCallback) }
        }
    }

    /** Gets list of downloads that are deleted  */
    override fun getDownloads(): List<DownloadItem> =
        getDownloadsByState(
            DownloadStatus.PendingDelete,
            DownloadStatus.PendingCancellation
        )

    /**
     * Works on a snapshot of the records. An empty states list matches every record. Each match is
     * reported as a Deleted item with DASH transport, whatever the record's stored state.
     */
    fun getDownloadsByState(vararg states: DownloadStatus): List<DownloadItem> {
        val deleted = ArrayList<DownloadItem>()
        pendingRecords.toMap().values
            .filter { record -> states.isEmpty() || states.contains(record.ovpState) }
            .forEach { record ->
                deleted.add(
                    DownloadItem(
                        id = record.transactionId,
                        url = record.url,
                        contentId = record.contentId,
                        assetId = record.assetId,
                        state = DownloadState.Deleted,
                        transport = PlaybackConfig.ManifestFormat.DASH
                    )
                )
            }
        return deleted
    }

    /**
     * Merges by content id. Records pending removal come first, tracker items that are not Deleted
     * overwrite them, and placeholders fill in only the ids still missing. For example, a tracker
     * item "abc" with a PendingDelete record for "abc" shows as the tracker item.
     */
    override fun getAssets(): Array<DownloadItem> {
        val items = offlineManager.getDownloads().asSequence()
            .map { it.toDownloadItem() }
            .filterNot { it.state == DownloadState.Deleted }
        val result = (getDownloads().toSet().asSequence() + items)
            .map { it.contentId to it }
            .toMap()
            .toMutableMap()
        downloadItems.forEach { (id, item) -> if (!result.containsKey(id)) result[id] = item }

        return result.values.toTypedArray()
    }

    /** Removes a download item, its license and its records  */
    override fun remove(asset: DownloadItem, callback: SingleShotCallback<in String, in Exception>?) {
        // A removal during initialisation is remembered so that onPrepared cancels the start. The
        // method then removes the tracker download and the license and moves the record on. For
        // example, a Downloading item with id "T1" and no record goes to PendingCancellation, then
        // to a server cancel, and then its record is dropped.
        if (downloadItems.containsKey(asset.contentId)) {
            removedIds.add(asset.contentId)
            downloadItems.remove(asset.contentId)
        }
        removeDownload(asset)
        removeOfflineLicense(asset)
        // The recursion ends because updateStateRecord writes the new status to pendingRecords
        // synchronously, so the nested call sees PendingCancellation or PendingDelete. A blank
        // transaction id skips the server and just drops the record.
        when (getStateRecord(asset).ovpState) {
            DownloadStatus.DownloadInProgress -> {
                updateStateRecord(asset, DownloadStatus.PendingCancellation)
                remove(asset, callback)
            }
            DownloadStatus.PendingCancellation -> {
                if (asset.id.isBlank()) {
                    removeStateRecord(asset)
                    callback?.onSuccess?.invoke(asset.id)
                } else {
                    cancelOvpDownload(asset, SingleShotCallback(
                        {
                            removeStateRecord(asset)
                            // A cancel also completes a removal made during initialisation, so its
                            // id is no longer needed.
                            if (removedIds.contains(asset.contentId)) {
                                removedIds.remove(asset.contentId)
                            }
                            callback?.onSuccess?.invoke(asset.id)
                        },
                        { exception ->
                            handleRemovalError(exception, asset)
                            callback?.onError?.invoke(exception)
                        }
                    ))
                }
            }
            DownloadStatus.Downloaded -> {
                if (asset.id.isBlank()) {
                    removeStateRecord(asset)
                    callback?.onSuccess?.invoke(asset.id)
                } else {
                    updateStateRecord(asset, DownloadStatus.PendingDelete)
                    remove(asset, callback)
                }
            }
            DownloadStatus.PendingDelete -> {
                if (asset.id.isBlank()) {
                    removeStateRecord(asset)
                    callback?.onSuccess?.invoke(asset.id)
                } else {
                    deleteOvpDownload(asset, SingleShotCallback(
                        {
                            removeStateRecord(asset)
                            callback?.onSuccess?.invoke(asset.id)
                        },
                        { exception ->
                            handleRemovalError(exception, asset)
                            callback?.onError?.invoke(exception)
                        }
                    ))
                }
            }
            else -> Unit
        }
    }

    /** Pauses a download until [resume] is called  */
    override fun pause(assetToPause: DownloadItem) {
        // Tracker request ids are content ids, as set when the download was added.
        offlineManager.pauseDownload(assetToPause.contentId)
    }

    override fun resume(assetToResume: DownloadItem) {
        offlineManager.resumeDownload(assetToResume.contentId)
    }

    /** Removes all download items which haven't been wiped  */
    fun deletePendingDownloads(callback: () -> Unit) {
        // Pending means the records in PendingDelete or PendingCancellation. With none, callback
        // runs at once on the calling thread. Otherwise it runs in coroutineScope after removeAll
        // resumes.
        val pending = getDownloads()
        if (pending.isEmpty()) {
            callback()
        } else {
            coroutineScope.launch {
                removeAll(pending)
                CvLogger.debug(tag) { "Pending downloads removed" }
                callback()
            }
        }
    }

    override fun reset() {
        // Later events are no longer delivered; the tracker listener stays attached until release.
        downloadObserver = null
    }

    override fun addObserver(downloadObserver: DownloadEventListener) {
        this.downloadObserver = downloadObserver
    }

    override fun finaliseAll(finalise: Boolean) {

    }

    override fun setDatabaseObserver(databaseObserver: DatabaseChangeListener) {

    }

    fun prepare() {

    }

    /** Holds every download that is not finished yet, then reports. */
    override fun stopAll(onFinished: () -> Unit) {
        // The pauses are only requested. onFinished runs straight afterwards on the calling
        // thread.
        offlineManager.getDownloads()
            .filter { it.state != Download.STATE_COMPLETED }
            .forEach { offlineManager.pauseDownload(it.request.id) }
        onFinished()
    }

    override fun release() {
        // Only the tracker listener is detached. The database observer and the license
        // subscription are left as they are.
        offlineManager.removeListener(downloadListener)
    }

    /**
     * Does nothing unless the tracker knows the content id. Otherwise it clears the license, the
     * tracker entry, the bookmark row and its cache entry, and then tells the observer.
     */
    @VisibleForTesting
    fun removeDownload(asset: DownloadItem) {
        if (offlineManager.getDownload(asset.contentId) != null) {
            removeOfflineLicense(asset)
            offlineManager.removeDownload(asset.contentId)
            taskQueue.runInBackground {
                downloadDatabase.getDatabase().getOfflineInfoDao()
                    .delete(OfflineInfo(asset.contentId, 0, metadata = asset.metaData))
            }
            completedDownloads.remove(asset.contentId)
            downloadObserver?.onDownloadRemoved(asset)
        }
    }

    /** A state record's id: the transaction and the content, as StateEntity makes its id. */
    private val DownloadItem.key: String
        get() = "$id/$contentId"

    companion object {
        init {
            cl.i_2.a(DownloadManagerImpl::class.java, 1042)
        }
    }

    // Stores the offline license in memory under its id
    private inner class OfflineLicenseSuspendLambda(
        private val license: OfflineLicense
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            offlineLicenses[license.contentId] = license
        }
    }

    private object ObjectToStringMapper : (StreamKey) -> CharSequence {
        override fun invoke(value: StreamKey) = value.toString()
    }

    private object DownloadKeyMapper : (DownloadItem) -> Pair<String, DownloadItem> {
        override fun invoke(download: DownloadItem) = download.contentIdentifier to download
    }

    private object NoOpMessageConsumer : (String) -> Unit {
        override fun invoke(message: String) {}
    }

    private object NoOpItemConsumer : (DownloadError) -> Unit {
        override fun invoke(event: DownloadError) {}
    }

    private object NoOpStringConsumer : (String) -> Unit {
        override fun invoke(mediaUrl: String) {}
    }
}
