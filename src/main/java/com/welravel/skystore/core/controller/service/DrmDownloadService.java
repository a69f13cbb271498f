/*
 * Runs the queue of DRM content downloads as an Android service. Intents built by the static
 * factory carry a command and asset extras, onStartCommand dispatches them, and the download
 * repository holds each item's state. The service tracks one active item in currentDownloadingId;
 * setCurrentDownloading starts it through the content downloader. The downloader's finished,
 * progress, canceled and failed callbacks update that state and pull the next queued item.
 * Connectivity broadcasts and scheduled retries mark the active item as waiting for network when
 * neither Wi-Fi nor permitted mobile data is available, then resume it. Each state change is
 * saved, broadcast, shown as a notification and, for some states, posted to the download state
 * API.
 */
package com.welravel.skystore.core.controller.service;

import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.controller.DownloadNotifier;
import com.welravel.skystore.core.controller.DownloadNotifierListener;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.download.DrmDownloadBroadcaster;
import com.welravel.skystore.core.model.receiver.ConnectivityChangedReceiver;
import com.welravel.skystore.core.model.receiver.Receiver;
import com.welravel.skystore.core.model.receiver.ReceiverListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.AndroidLockModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.receiver.ReceiverModule;
import com.welravel.skystore.core.module.util.time.NetworkChangedUtil;
import com.welravel.skystore.core.module.view.NotificationModule;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.player.drm.DrmContentDownloader;
import com.welravel.skystore.player.module.DrmContentDownloaderModule;
import com.welravel.skystore.services.platform.user.download.DownloadStateAPI;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.lannebex.drmagent.DRMError;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the downloader callback so it can pass itself to startDownload, and the receiver
 * listener so connectivity changes reach onReceive.
 */
public class DrmDownloadService extends Service implements DrmContentDownloader.Callback, ReceiverListener {

    /**
     * Intent extra keys shared by the factory and onStartCommand; a key renamed on one side only
     * makes the other side read null or a default.
     */
    private static final String PARAM_SERVICE_COMMAND = "serviceCommand";
    private static final String PARAM_ASSET_ENDPOINT = "pdpEndpoint";
    private static final String PARAM_VIDEO_DATA_ENDPOINT = "videoDataEndpoint";
    private static final String PARAM_VIDEO_OPTIONS_ENDPOINT = "videoOptionsEndpoint";
    private static final String PARAM_BOXSET_ITEM_LABEL = "boxsetItemLabel";
    private static final String PARAM_SEASON_ID = "seasonId";
    private static final String PARAM_ASSET_DETAILS = "pdpDetails";
    private static final String PARAM_VIDEO_DATA = "videoData";
    private static final String PARAM_BOXSET_ASSET = "rootAsset";
    private static final String PARAM_ASSET_IDS = "assetIds";
    private static final String PARAM_ENTITLEMENT = "entitlement";
    private static final String PARAM_DOWNLOAD_3G = "download3g";
    private static final String PARAM_RATINGS = "paramRatings";
    private static final String TAG = "DrmDownloadService";
    /**
     * Set in onCreate and used by scheduleNetworkRetry to register a connectivity retry; being
     * static, it is shared by every instance.
     */
    private static NetworkChangedUtil networkChangedUtil;

    /**
     * True while a failure or lost connection is being handled as a network wait. It stops
     * onDownloadCanceled from advancing the queue.
     */
    private boolean networkError;
    /**
     * Asset id of the item the service is working on, or null when idle.
     * updateCurrentItemStateAndNotify looks the item up by this id, so state writes for the active
     * item must happen before it is cleared.
     */
    private String currentDownloadingId;
    private DownloadNotifierListener downloadNotifierListener;

    private final DownloadsRepository downloadsRepository;
    private final DrmContentDownloader drmContentDownloader;
    private final DrmDownloadBroadcaster downloadBroadcaster;
    private final Receiver connectivityChangeReceiver;
    private final ConnectivityChecker connectivityChecker;
    private final DownloadNotifier downloadNotifier;
    private final SkyAccountManager skyAccountManager;
    private final PowerManager.WakeLock wakeLock;
    private final WifiManager.WifiLock wifiLock;
    private final SkyPreferences skyPreferences;
    private final AnalyticsContext analyticsContext;

    /**
     * True on API 26 and newer, where the service is started with startForegroundService and must
     * call startForeground with a notification; it selects foreground handling throughout the
     * class.
     */
    private static boolean isForegroundService = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /**
     * Builds an intent carrying only a command, enough for DELETE_ALL, DELETE_LICENSES,
     * SERVICE_STOP and SERVICE_START, which read no extras.
     */
    public static Intent getDrmDownloadServiceIntent(Context context, DrmDownloadServiceCommand command) {
        return getDrmDownloadServiceIntent(context, command, (String[]) null);
    }

    /**
     * Builds an intent with a command and asset ids, as DELETE, PAUSE and RESUME read; PAUSE and
     * RESUME use only the first id, and the 3G flag is false here.
     */
    public static Intent getDrmDownloadServiceIntent(Context context, DrmDownloadServiceCommand command, String... assetIds) {
        return getDrmDownloadServiceIntent(context, command, null, null, null, null, null, null, null, null, null, null, false, assetIds);
    }

    /**
     * Puts every argument into extras under the PARAM_ keys; onStartCommand reads back only those
     * its command needs. Ratings are cast to an ArrayList of Parcelable, so the list passed must
     * be such an ArrayList or null.
     */
    public static Intent getDrmDownloadServiceIntent(Context context, DrmDownloadServiceCommand command, String endpoint, String seasonId, String videoDataEndpoint,
                                                     AssetDetailModel assetDetail, VideoDetailModel videoData, String videoOptionsEndpoint, String boxsetItemLabel,
                                                     AssetDetailModel boxsetAsset, Entitlement entitlement, List<RatingModel> ratings, boolean downloadOn3G, String... assetIds) {
        final Intent intent = new Intent(context, DrmDownloadService.class);
        intent.putExtra(PARAM_SERVICE_COMMAND, command);
        intent.putExtra(PARAM_ASSET_ENDPOINT, endpoint);
        intent.putExtra(PARAM_VIDEO_DATA_ENDPOINT, videoDataEndpoint);
        intent.putExtra(PARAM_ASSET_DETAILS, assetDetail);
        intent.putExtra(PARAM_BOXSET_ASSET, boxsetAsset);
        intent.putExtra(PARAM_VIDEO_DATA, videoData);
        intent.putExtra(PARAM_ASSET_IDS, assetIds);
        intent.putExtra(PARAM_VIDEO_OPTIONS_ENDPOINT, videoOptionsEndpoint);
        intent.putExtra(PARAM_BOXSET_ITEM_LABEL, boxsetItemLabel);
        intent.putExtra(PARAM_ENTITLEMENT, entitlement);
        intent.putExtra(PARAM_SEASON_ID, seasonId);
        intent.putExtra(PARAM_DOWNLOAD_3G, downloadOn3G);
        intent.putParcelableArrayListExtra(PARAM_RATINGS, (ArrayList<? extends Parcelable>) ratings);
        return intent;
    }

    /**
     * Used for this service and for CacheSyncService; on API 26 and newer it uses foreground mode,
     * which obliges the started service to call startForeground soon after.
     */
    public static void startService(Context context, Intent intent) {
        Log.i(TAG, String.format("startService(isForegroundService:%s)", isForegroundService));
        if (isForegroundService) context.startForegroundService(intent);
        else context.startService(intent);
    }

    /**
     * No-argument constructor for the Android framework; it pulls each collaborator from its
     * module so the other constructor can receive substitutes.
     */
    public DrmDownloadService() {
        this(
                DownloadsRepositoryModule.downloadsRepository(),
                DrmContentDownloaderModule.drmContentDownloader(),
                DrmDownloadBroadcasterModule.drmDownloadBroadcaster(),
                ReceiverModule.networkChangeReceiver(),
                ConnectivityCheckerModule.androidConnectivityChecker(),
                NotificationModule.notificationHandler(),
                AccountManagerModule.skyAccountManager(),
                AndroidLockModule.wakeLock(TAG),
                AndroidLockModule.wifiLock(TAG),
                SkyPreferencesModule.skyPreferences(),
                AnalyticsModule.analytics());
    }

    /**
     * Stores collaborators only; listeners, locks and receivers are set up in onCreate.
     */
    public DrmDownloadService(DownloadsRepository downloadsRepository,
                              DrmContentDownloader drmContentDownloader,
                              DrmDownloadBroadcaster downloadBroadcaster,
                              Receiver connectivityChangeReceiver,
                              ConnectivityChecker connectivityChecker,
                              DownloadNotifier downloadNotifier,
                              SkyAccountManager skyAccountManager,
                              PowerManager.WakeLock wakeLock,
                              WifiManager.WifiLock wifiLock,
                              SkyPreferences skyPreferences,
                              AnalyticsContext analyticsContext) {
        this.downloadsRepository = downloadsRepository;
        this.drmContentDownloader = drmContentDownloader;
        this.downloadBroadcaster = downloadBroadcaster;
        this.connectivityChangeReceiver = connectivityChangeReceiver;
        this.connectivityChecker = connectivityChecker;
        this.downloadNotifier = downloadNotifier;
        this.skyAccountManager = skyAccountManager;
        this.wakeLock = wakeLock;
        this.wifiLock = wifiLock;
        this.skyPreferences = skyPreferences;
        this.analyticsContext = analyticsContext;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through start
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, String.format("onStartCommand(isForegroundService:%s)(intent_is_null:%s)", isForegroundService, intent == null));
        // A null intent arrives when the system recreates the sticky service; then no command
        // runs.
        if (intent != null) {
            final DrmDownloadServiceCommand command = (DrmDownloadServiceCommand) intent.getSerializableExtra(PARAM_SERVICE_COMMAND);
            Log.i(TAG, String.format("onStartCommand(isForegroundService:%s)(command:%s)", isForegroundService, command.toString()));
            switch (command) {
                case DELETE:
                    deleteDownloadItems(intent.getStringArrayExtra(PARAM_ASSET_IDS));
                    break;
                case DELETE_ALL:
                    deleteAll();
                    break;
                case DELETE_LICENSES:
                    deleteLicenses();
                    break;
                case SERVICE_STOP:
                    serviceStop();
                    break;
                case PAUSE:
                    // Only the first asset id is used, so the id array must be non-empty.
                    pauseDownloadItem(intent.getStringArrayExtra(PARAM_ASSET_IDS)[0]);
                    break;
                case RESUME:
                    resumeDownloadItem(intent.getStringArrayExtra(PARAM_ASSET_IDS)[0], intent.getBooleanExtra(PARAM_DOWNLOAD_3G, false));
                    break;
                case QUEUE:
                    // The storage location comes from the saved external storage setting at queue
                    // time, not from the intent.
                    queueDownload(intent.getStringExtra(PARAM_ASSET_ENDPOINT),
                            intent.getStringExtra(PARAM_SEASON_ID),
                            intent.getStringExtra(PARAM_VIDEO_DATA_ENDPOINT),
                            (AssetDetailModel) intent.getParcelableExtra(PARAM_ASSET_DETAILS),
                            (AssetDetailModel) intent.getParcelableExtra(PARAM_BOXSET_ASSET),
                            (VideoDetailModel) intent.getParcelableExtra(PARAM_VIDEO_DATA),
                            skyPreferences.getBoolean("SETTINGS_EXTERNAL_STORAGE", false),
                            intent.getStringExtra(PARAM_VIDEO_OPTIONS_ENDPOINT),
                            intent.getStringExtra(PARAM_BOXSET_ITEM_LABEL),
                            (Entitlement) intent.getParcelableExtra(PARAM_ENTITLEMENT),
                            intent.getParcelableArrayListExtra(PARAM_RATINGS),
                            intent.getBooleanExtra(PARAM_DOWNLOAD_3G, false));
                    break;
                case SERVICE_START:
                    beginNextDownloadInLine();
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the last intent.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, String.format("onCreate(isForegroundService:%s)", isForegroundService));

        // Routes notifications: the main one uses the fixed id 1 and doubles as the foreground
        // notification, while secondary ones get an id per asset.
        this.downloadNotifierListener = new DownloadNotifierListener () {
            private int MAIN_NOTIFICATION_ID = 1;
            private boolean isMainNotificationVisible = false;
            private final NotificationManagerCompat notificationManager = NotificationModule.notificationManager();
            @Override
            public void showMainNotification(Notification notification) {
                // The first show on a foreground-service device promotes the service with
                // startForeground; later shows, or any show on older devices, just update
                // notification 1.
                if(isForegroundService && !isMainNotificationVisible) {
                    startForeground(MAIN_NOTIFICATION_ID, notification);
                } else {
                    notificationManager.notify(MAIN_NOTIFICATION_ID, notification);
                }
                isMainNotificationVisible = true;
            }
            @Override
            public void hideMainNotification() {
                // stopForeground(true) leaves foreground mode and removes the notification; in the
                // other cases it is cancelled by id.
                if(isForegroundService && isMainNotificationVisible){
                    stopForeground(true);
                } else{
                    notificationManager.cancel(MAIN_NOTIFICATION_ID);
                }
                isMainNotificationVisible = false;
            }
            @Override
            public boolean isMainNotificationVisible() { return isMainNotificationVisible; }
            @Override
            public void showSecondaryNotification(String assetId, Notification notification) {
                notificationManager.notify(convertIdToInt(assetId), notification);

            }
            @Override
            public void hideSecondaryNotification(String assetId) {
                notificationManager.cancel(convertIdToInt(assetId));
            }
            // Hashes the trimmed asset id into a notification id, so two ids with equal hashes
            // share one notification slot.
            private int convertIdToInt(String id){
                return id.trim().hashCode();
            }
        };

        downloadNotifier.setListener(downloadNotifierListener);
        if(isForegroundService)
            downloadNotifier.showPlaceholderNotification(); // Initial notification required for foreground service
        connectivityChangeReceiver.setListener(this);
        // Wake and Wi-Fi locks are held for the service's whole lifetime and released in
        // onDestroy.
        wakeLock.acquire();
        wifiLock.acquire();
        // Called with true here; onDestroy calls it with false only when the repository holds no
        // downloads.
        ConnectivityChangedReceiver.enableConnectivityReceiver(this, true);
        networkChangedUtil = NetworkChangedUtil.networkChangedUtil();
    }

    @Override
    public void onReceive(Context context, Intent intent, BroadcastReceiver receiver) {
        Log.w(TAG, "onReceive : connectivity has changed");
        // Every connectivity change re-evaluates whether the active or next download may run.
        continueOrStopDownload();
    }

    /**
     * Function which should be called if the connectivity changes - ie: a network disconnected or connected back again.
     *
     */
    private void continueOrStopDownload() {
        final Map.Entry<String, DrmDownload> queuedDownloadItem = downloadsRepository.getNextDownloadInQueue();
        // The 3G permission comes from the next queued item, false when there is none; e.g. on
        // mobile data only, with that item's flag true, the queue continues.
        final boolean downloadOn3G = (queuedDownloadItem == null || queuedDownloadItem.getValue() == null) ? false : queuedDownloadItem.getValue().getDownloadOn3G();

        if (connectivityChecker.isConnectedWifi() || (connectivityChecker.isConnectedMobileData() && downloadOn3G)) {
            Log.w(TAG, "continueOrStopDownload | Continue with WIFI connection");
            networkError = false;
            beginNextDownloadInLine();
        } else {
            // With no active item there is nothing to stop, so a lost network changes nothing
            // until the next start.
            if(currentDownloadingId != null){
                Log.w(TAG, "continueOrStopDownload | Stopped Download schedule");
                scheduleNetworkRetry();
                updateCurrentItemStateAndNotify(DownloadState.WAITING_FOR_NETWORK);
                // The state update reads currentDownloadingId, so it must run before the cancel.
                // The flag keeps onDownloadCanceled from clearing that id and advancing the queue.
                networkError = true;
                drmContentDownloader.cancelCurrentDownloads();
            }
        }
    }

    private void scheduleNetworkRetry() {
        Log.w(TAG, "scheduleNetworkRetry : WAITING FOR NETWORK");
        // Asks networkChangedUtil to call continueOrStopDownload again on reconnection.
        networkChangedUtil.scheduleRetryOnConnected(TAG, this::continueOrStopDownload);
        boolean isLollipopOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // On foreground-service devices, also schedules job 1 for DrmDownloadJobService requiring
        // an unmetered network. Reusing id 1 makes a new schedule replace any pending one, so
        // repeated waits do not stack jobs; the Lollipop check is true whenever
        // isForegroundService is.
        if (isForegroundService && isLollipopOrNewer) {
            JobScheduler scheduler = (JobScheduler)
                    getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                ComponentName componentName = new ComponentName(getApplicationContext(), DrmDownloadJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(1, componentName);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                scheduler.schedule(builder.build());
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, String.format("onDestroy"));
        // An item still active when the service is destroyed is marked INTERRUPTED before its
        // transfer is cancelled.
        if(currentDownloadingId != null){
            updateCurrentItemStateAndNotify(DownloadState.INTERRUPTED);
            drmContentDownloader.cancelCurrentDownloads();
        }
        drmContentDownloader.release();
        wifiLock.release();
        wakeLock.release();
        connectivityChangeReceiver.disable();
        // The connectivity receiver stays enabled while downloads remain, so a later connection
        // change can still reach the app.
        if(!downloadsRepository.hasDownloads()) ConnectivityChangedReceiver.enableConnectivityReceiver(this, false);
        super.onDestroy();
    }

    private void queueDownload(String endpoint, String seasonId, String videoDataEndpoint, AssetDetailModel assetDetail, AssetDetailModel boxsetAssetDetail, VideoDetailModel videoDetail, boolean onExternalStorage, String videoOptionsEndpoint, String boxsetItemLabel, Entitlement entitlement, List<RatingModel> ratings, boolean download3g) {
        final String id = assetDetail.getId();
        // Re-queueing an asset that already has a record first deletes its stored content and
        // record, so the new request starts from scratch with the new details.
        if(downloadsRepository.hasDownloadForId(id)){
            final DrmDownload downloadToRequeue = downloadsRepository.getDownloadForId(id);
            final Map<URI, Boolean> endpointsMap = new HashMap<>(1);
            endpointsMap.put(URI.create(downloadToRequeue.getDeliveryEndpoint()), downloadToRequeue.isOnExternalStorage());
            drmContentDownloader.deleteDownloads(endpointsMap);
            downloadsRepository.delete(id);
        }

        DrmDownload downloadItem = downloadsRepository.queueDownload(endpoint, videoDataEndpoint, assetDetail, videoDetail, onExternalStorage, videoOptionsEndpoint, boxsetItemLabel, seasonId, boxsetAssetDetail, entitlement, ratings, download3g);
        // The new item starts at once only if the service is idle; otherwise it waits in the
        // repository queue.
        if(currentDownloadingId == null){
            setCurrentDownloading(id, downloadItem);
        }
        // Re-reads the record after any start attempt so the broadcast carries its latest stored
        // state.
        DrmDownload currentDownload = downloadsRepository.getDownloadForId(id);
        if(currentDownload != null) {
            downloadBroadcaster.notifyStateChange(id, currentDownload);
        }
    }

    private void beginNextDownloadInLine() {
        Log.i(TAG, String.format("beginNextDownloadInLine(isSignedIn:%s)", skyAccountManager.isSignedIn()));
        // Downloads run only for a signed-in account; otherwise the service stops itself.
        if (!skyAccountManager.isSignedIn()) {
            Log.i(TAG, String.format("beginNextDownloadInLine: Not signed in"));
            stopSelf();
            return;
        }

        final Map.Entry<String, DrmDownload> nextDownloadItem = downloadsRepository.getNextDownloadInQueue();
        if (nextDownloadItem != null) {
            // Takes the next item when nothing is active or when that item is not already
            // downloading, so a running transfer is not restarted.
            if(currentDownloadingId == null || nextDownloadItem.getValue().getDownloadState() != DownloadState.DOWNLOADING) {
                setCurrentDownloading(nextDownloadItem.getKey(), nextDownloadItem.getValue());
            }
        } else if (downloadsRepository.hasPausedDownloads()) {
            downloadNotifier.showPausedNotification();
        }

        // An empty queue ends the service; onDestroy then releases the locks.
        if (nextDownloadItem == null) {
            Log.i(TAG, String.format("beginNextDownloadInLine: No new downloads in line"));
            stopSelf();
        }
    }

    private void resumeDownloadItem(String id, boolean download3g) {
        Log.i(TAG, String.format("resumeDownloadItem(id:%s)(download_exists:%s)", id, downloadsRepository.getDownloadForId(id)));
        // Unknown ids are ignored.
        if(downloadsRepository.getDownloadForId(id) == null) return;

        // The new 3G choice is saved first, because the network check in setCurrentDownloading
        // reads it from the record.
        downloadsRepository.updateDownloadOn3GforId(id, download3g);

        // If the current download hasn't started yet ( still waiting for network ) make this the current
        // download. Else queue it up.
        DrmDownload currentStoryDownload = downloadsRepository.getDownloadForId(currentDownloadingId);
        boolean isWaitingForNetworkCheck = false;
        if (currentStoryDownload != null)
            isWaitingForNetworkCheck = currentStoryDownload.getDownloadState().equals(DownloadState.WAITING_FOR_NETWORK);
        // Another active item that is not waiting for network keeps the slot and this one is
        // marked QUEUED. If the active item is only waiting for network, none is set, or it is
        // this id, this item takes the slot at once.
        if(currentDownloadingId != null && !currentDownloadingId.equals(id) && !isWaitingForNetworkCheck){
            downloadsRepository.updateStateForId(id, DownloadState.QUEUED);
            downloadBroadcaster.notifyStateChange(id, downloadsRepository.getDownloadForId(id));
        } else {
            setCurrentDownloading(id, downloadsRepository.getDownloadForId(id));
        }
    }

    private void setCurrentDownloading(String id, DrmDownload drmDownload) {
        Log.i(TAG, String.format("setCurrentDownloading(id:%s)(drmDownload_is_null:%s)(isConnectedWifi:%s)", id, drmDownload == null, connectivityChecker.isConnectedWifi()));
        // A null record leaves currentDownloadingId unchanged.
        if(drmDownload == null ){
            Log.i(TAG, String.format("setCurrentDownloading : No current download selected"));
            return;
        }

        // Set before the state writes below, because updateCurrentItemStateAndNotify finds the
        // item by this id.
        currentDownloadingId = id;

        // The item runs only on Wi-Fi, or on mobile data when it allows 3G; e.g. mobile data with
        // the flag false sends it to wait for network.
        if (!connectivityChecker.isConnectedWifi() && (!connectivityChecker.isConnectedMobileData() || !drmDownload.getDownloadOn3G())) {
            scheduleNetworkRetry();
            updateCurrentItemStateAndNotify(DownloadState.WAITING_FOR_NETWORK);
            // Any transfer in progress is cancelled while waiting; currentDownloadingId stays set
            // so the retry resumes this item.
            drmContentDownloader.cancelCurrentDownloads();

            downloadBroadcaster.notifyProgressChange(id, drmDownload);
        } else {
            updateCurrentItemStateAndNotify(DownloadState.DOWNLOADING);
            downloadBroadcaster.notifyProgressChange(id, drmDownload);

            // When the first play-next asset has an image, its link is passed to the cache sync
            // service; otherwise the service is started without one.
            if (drmDownload.getVideoDetail().getFirstPlayNext() != null && drmDownload.getVideoDetail().getFirstPlayNext().getAsset().getImage() != null) {
                startService(CacheSyncService.getCacheSyncServiceIntent(this, 0, true, drmDownload.getVideoDetail().getFirstPlayNext().getAsset().getImage().getHRef()));
            } else {
                startService(CacheSyncService.getCacheSyncServiceIntent(this, 0, true));
            }

            // Clears any earlier network wait so a later ordinary cancel advances the queue again.
            networkError = false;
            // This service is passed as the callback, so the downloader's progress, finish, cancel
            // and failure calls come back to the methods below.
            drmContentDownloader.startDownload(drmDownload.getDeliveryEndpoint(), drmDownload.isOnExternalStorage(), getAudioTrackNames(drmDownload), this);
        }
    }

    private List<String> getAudioTrackNames(DrmDownload drmDownload){
        final VideoDetailModel detail = drmDownload.getVideoDetail();
        // Returns null when the item has no video detail.
        return detail != null ? detail.getAudioTrackNames() : null;
    }

    private void pauseDownloadItem(String id) {
        // The state write needs currentDownloadingId, so it comes before clearing it; pausing the
        // active item frees the slot.
        if(id.equals(currentDownloadingId)){
            updateCurrentItemStateAndNotify(DownloadState.PAUSED);
            drmContentDownloader.cancelCurrentDownloads();
            currentDownloadingId = null;
        } else {
            // For an inactive item the change is broadcast only when the repository reports that
            // the update took effect.
            if(downloadsRepository.updateStateForId(id, DownloadState.PAUSED)) {
                downloadBroadcaster.notifyStateChange(id, downloadsRepository.getDownloadForId(id));
            }
        }
    }

    private void deleteAll() {
        // Deletes all stored content and records and hides the main notification;
        // currentDownloadingId is left as it was.
        drmContentDownloader.deleteAll();
        downloadsRepository.deleteAll();
        downloadNotifierListener.hideMainNotification();
    }

    private void deleteLicenses(){
        drmContentDownloader.deleteLicenses();
    }

    private void deleteDownloadItems(String... idArray) {
        // Collects one endpoint per existing record, mapped to its external-storage flag, so all
        // content is removed in one downloader call. Unknown ids are skipped, and an empty map is
        // still passed.
        Map<URI, Boolean> endpointsMap = new HashMap<>(idArray.length);
        for (String id : idArray) {
            final DrmDownload drmDownload = downloadsRepository.getDownloadForId(id);
            if (drmDownload != null) {
                removeDownloadDataAndNotifications(id, drmDownload);
                endpointsMap.put(URI.create(drmDownload.getDeliveryEndpoint()), drmDownload.isOnExternalStorage());
            }
        }
        drmContentDownloader.deleteDownloads(endpointsMap);
        // The local broadcast tells receivers registered for updateTabDownloads to refresh.
        LocalBroadcastManager.getInstance(MainAppModule.mainAppContext()).sendBroadcast(new Intent("updateTabDownloads"));
    }

    private void removeDownloadDataAndNotifications(String id, DrmDownload drmDownload) {
        // Listeners hear of the deletion before the record is removed.
        downloadBroadcaster.notifyDeleted(id);
        downloadsRepository.delete(id);
        // Deleting the active item cancels it and hides the main notification. An inactive paused
        // or downloading item hides the main notification only when nothing else is active; any
        // other item hides its own secondary notification.
        if(id.equals(currentDownloadingId)){
            drmContentDownloader.cancelCurrentDownloads();
            downloadNotifierListener.hideMainNotification();
            currentDownloadingId = null;
        } else if((drmDownload.getDownloadState() == DownloadState.PAUSED || drmDownload.isDownloading()) && currentDownloadingId == null){
            downloadNotifierListener.hideMainNotification();
        } else{
            downloadNotifierListener.hideSecondaryNotification(id);
        }
    }

    private void serviceStop() {
        // Marks the active item INTERRUPTED and cancels it, but neither stops the service nor
        // clears the id.
        if(currentDownloadingId != null) {
            updateCurrentItemStateAndNotify(DownloadState.INTERRUPTED);
            drmContentDownloader.cancelCurrentDownloads();
        }
    }

    private void updateCurrentItemStateAndNotify(DownloadState downloadState) {
        Log.i(TAG, String.format("updateCurrentItemStateAndNotify(currentDownloadingId:%s)(newState:%s)", currentDownloadingId, downloadState));

        // With no record for currentDownloadingId, including when it is null, nothing is written
        // or sent.
        DrmDownload drmDownload = downloadsRepository.getDownloadForId(currentDownloadingId);
        if (drmDownload == null) return;
        // The previous state is read before the write so processDownloadStateToAPI can tell a
        // first start from a resume.
        DownloadState prevDownloadItem = drmDownload.getDownloadState();
        Log.d(TAG, "updateCurrentItemStateAndNotify :  [Previous state: "+prevDownloadItem.name()+"] [New state: "+downloadState.name()+"]");

        // Reporting, broadcast and notification happen only when the repository reports that the
        // state write took effect.
        if(downloadsRepository.updateStateForId(currentDownloadingId, downloadState)){
            processDownloadStateToAPI(downloadState, prevDownloadItem, drmDownload.getVideoDetail());
            downloadBroadcaster.notifyStateChange(currentDownloadingId, drmDownload);
            downloadNotifier.showNotification(drmDownload, 0L);
        }
    }

    private void processDownloadStateToAPI(DownloadState downloadState, DownloadState prevDownloadState, VideoDetailModel videoDetailModel) {
        // Reports only three states. DOWNLOADING posts only when coming from QUEUED, so resuming
        // from PAUSED or WAITING_FOR_NETWORK posts nothing; DOWNLOADED and FAILED post each time.
        // Other states are not sent.
        switch (downloadState) {
            case DOWNLOADING:
                if (prevDownloadState == DownloadState.QUEUED)
                    new PostDownloadServiceRequest().postDownloadServiceRequest(DownloadStateAPI.InProgress.name(), videoDetailModel, TAG);
                break;
            case DOWNLOADED:
                new PostDownloadServiceRequest().postDownloadServiceRequest(DownloadStateAPI.Complete.name(), videoDetailModel, TAG);
                break;
            case FAILED:
                new PostDownloadServiceRequest().postDownloadServiceRequest(DownloadStateAPI.Error.name(), videoDetailModel, TAG);
                break;
        }
    }

    @Override
    public void onDownloadFinished() {
        // The finished state is written while the id is still set; then the slot is freed and the
        // next queued item starts or the service stops.
        updateCurrentItemStateAndNotify(DownloadState.DOWNLOADED);

        currentDownloadingId = null;
        beginNextDownloadInLine();
    }

    @Override
    public void onDownloadProgressChanged(int progress, long bytesDownloaded, long bitrate) {
        // Progress for the active item is written first; nothing is shown unless that write took
        // effect.
        if(downloadsRepository.updateProgressForId(currentDownloadingId, progress, bytesDownloaded)){

            DrmDownload drmDownload = downloadsRepository.getDownloadForId(currentDownloadingId);
            if(drmDownload != null) {
                // Progress whose stored content is no longer available becomes an IO_ERROR
                // failure, which on Wi-Fi marks the item FAILED and otherwise waits for network.
                if(drmDownload.isPhysicallyAvailable()){
                    downloadBroadcaster.notifyProgressChange(currentDownloadingId, drmDownload);
                    downloadNotifier.showNotification(drmDownload, bitrate);
                }
                else{
                    onDownloadFailed(DRMError.IO_ERROR);
                }
            }
        }
    }

    @Override
    public void onDownloadCanceled() {
        //When network error, we cancel the download from internal components, so this listener is called and we need avoid to continue the flow.
        if (networkError) return;

        // A cancel not tied to a network wait, such as one from a pause or delete, frees the slot
        // and moves on to the next item.
        currentDownloadingId = null;
        beginNextDownloadInLine();
    }

    @Override
    public void onDownloadFailed(DRMError error) {
        // Cache consistency errors are ignored
        if (error.equals(DRMError.CACHE_CONSISTENCY_ERROR)) return;

        // Each failure opens a fresh analytics context, tracked once at the end of either branch.
        analyticsContext.newContext();
        analyticsContext.put(AnalyticDataKey.SECTION_0, "downloadService");

        // On Wi-Fi, any error other than an HTTP error fails the download; otherwise wait for the network
        if ((connectivityChecker.isConnectedWifi() && !error.equals(DRMError.IO_HTTP_ERROR))) {
            updateCurrentItemStateAndNotify(DownloadState.FAILED);
            // The failed item gives up the slot so the queue can continue with the next one.
            currentDownloadingId = null;
            beginNextDownloadInLine();
            analyticsContext.put(AnalyticDataKey.TECHNICAL_MESSAGE, "failed-" + error);
            Log.w(TAG, "onDownloadFailed | Status: FAILED");
        } else {
            // Set before the cancel so onDownloadCanceled neither clears the id nor advances; the
            // item keeps its slot for the retry.
            networkError = true;
            updateCurrentItemStateAndNotify(DownloadState.WAITING_FOR_NETWORK);
            analyticsContext.put(AnalyticDataKey.TECHNICAL_MESSAGE, "waiting-for-network");
            drmContentDownloader.cancelCurrentDownloads();
            Log.w(TAG, "onDownloadFailed | Status: WAITING FOR NETWORK | DRMError: " + error.name());

            // The retry later calls continueOrStopDownload, which restarts this item once Wi-Fi or
            // permitted mobile data returns.
            scheduleNetworkRetry();
        }
        analyticsContext.trackState();
    }
}
