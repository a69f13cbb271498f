package com.welravel.skystore.core.controller.task;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.service.DrmDownloadService;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.request.sync.SyncPostRequester;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.util.time.NetworkChangedUtil;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.EntitlementAsset;
import com.welravel.skystore.models.user.entitlement.EntitlementAssetsContent;
import com.welravel.skystore.models.user.entitlement.EntitlementDateItem;
import com.welravel.skystore.models.user.entitlement.EntitlementsDateSyncBody;
import com.welravel.skystore.services.platform.user.entitlement.GetEntitlementsAssetsSync;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reconciles downloads on the device with the user's My Library. It copies server license dates
 * onto local downloads, posts local dates the server lacks, and queues downloads with no matching
 * entitlement for deletion.
 */
public class EntitlementsSyncTask implements Runnable {
    public static final String TAG = EntitlementsSyncTask.class.getName();

    private static NetworkChangedUtil networkChangedUtil = NetworkChangedUtil.networkChangedUtil();

    /**
     * Static, so it is shared by every instance. A run that finds it already set returns at once
     * and is not queued.
     */
    private static AtomicBoolean isRunning = new AtomicBoolean(false);


    private final DownloadsRepository downloadsRepository;

    private final SkyPreferences skyPreferences;

    private final SkyUrlProvider skyUrlProvider;

    private final NavigationController navigationController;

    private final SyncPostRequester<EntitlementsDateSyncBody, Void> entitlementsDateSyncRequester;

    private final GetEntitlementsAssetsSync entitlementsSync;

    private final SkyAccountManager skyAccountManager;

    private final ConnectivityChecker connectivityChecker;

    public EntitlementsSyncTask() {
        this.downloadsRepository = DownloadsRepositoryModule.downloadsRepository();

        this.skyPreferences = SkyPreferencesModule.skyPreferences();

        this.skyUrlProvider = SkyUrlProviderModule.skyUrlProvider();

        this.navigationController = NavigationController.getInstance();

        this.entitlementsDateSyncRequester = SyncRequesterModule.entitlementsDateSyncRequester();

        this.entitlementsSync = SyncRequesterModule.entitlementsAssetsSyncRequester();

        this.skyAccountManager = AccountManagerModule.skyAccountManager();

        this.connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
    }


    /**
     * Concatenates the assets from every My Library URL. If any URL fails, the whole result is
     * absent, even when other URLs succeeded, so partial data never reaches the stale-download
     * check. An empty URL list gives a present, empty list.
     */
    private Optional<List<EntitlementAsset>> getMyLibrary() {
        final List<EntitlementAsset> items = new ArrayList<>();

        boolean hasAccess = true;

        for (String url : skyUrlProvider.myLibraryUrls()) {
            try {
                // The requester is shared, so the endpoint is reset before each call.
                entitlementsSync.setEndpoint(url);
                entitlementsSync.setUseCache(true);

                EntitlementAssetsContent content = entitlementsSync.execute().getContent();
                // Null content or an empty asset list adds nothing and does not count as a
                // failure.
                if (content != null && content.getEntitlementsAssets() != null && content.getEntitlementsAssets().size() > 0) {
                    items.addAll(content.getEntitlementsAssets());
                }
            } catch (VolleyError e) {
                Log.e(TAG, e.getMessage(), e);

                // The loop keeps going, but one failed URL is enough to make the result absent.
                hasAccess = false;
            }
        }

        return hasAccess
                ? Optional.of(items)
                : Optional.absent();
    }

    /**
     * First attempts to update the local downloads with the new LicenseIssue date if found in the My Library list.
     * Any dates found locally are added to a list to be synchronized with the API.
     * <p>
     * If a connection is available the updated EntitlementDate array is POSTED to the platform.
     *
     * @param myLibraryList Unfiltered list of all the user's library items.
     */
    private void updateLicenseDates(Collection<DrmDownload> downloads,
                                    List<EntitlementAsset> myLibraryList,
                                    String entitlementsSyncDate,
                                    final boolean isConnected)
            throws InterruptedException, ExecutionException {

        Log.i(TAG, "updateLicenseDates: start");

        final List<EntitlementDateItem> dates = new ArrayList<>();

        // Matches on purchase id against entitlement id, ignoring case. Downloads with no match
        // are skipped here and left to checkStaleDownloads.
        for (DrmDownload download : downloads) {
            //1. look-up to myLibraryList for purchaseId
            final EntitlementAsset foundInLibrary = ListHelper.find(myLibraryList, item -> download.getPurchaseId().equalsIgnoreCase(item.getEntitlement().getId()));

            //2. found in myLibraryList - so update localDownloads licenseDate
            Entitlement licenseFromLibrary = null;

            if (foundInLibrary != null) {
                licenseFromLibrary = foundInLibrary.getEntitlement();
            }

            // The server date wins. The local date is only sent up when the server entry has no
            // license issue date and the local one is non-empty.
            if (licenseFromLibrary != null) {
                //3. update local licence info
                if (!Strings.isNullOrEmpty(licenseFromLibrary.getLicenseIssue())) {
                    //3a. the server has a license issue date, so store it on the device
                    downloadsRepository.updateLicenseDetails(
                            download.getId(),
                            licenseFromLibrary.getLicenseIssue(),
                            licenseFromLibrary.getLicenseExpires(),
                            licenseFromLibrary);

                    Log.i(TAG, String.format("updateLicenseDates: updated local download: [entitlementId:%s] [licenseIssue:%s] [licenseExpires:%s]",
                            download.getPurchaseId(),
                            licenseFromLibrary.getLicenseIssue(),
                            licenseFromLibrary.getLicenseExpires()));
                } else {
                    //3b. the server has no LicenseIssue date, so add the local one to the dates list for sync.
                    if (!Strings.isNullOrEmpty(download.getEntitlementLicenseIssue())) {
                        dates.add(new EntitlementDateItem(download.getPurchaseId(), download.getEntitlementLicenseIssue()));
                        Log.i(TAG, String.format("updateLicenseDates: added Date for API synchronization: [entitlementId:%s] [licenseIssue:%s]",
                                download.getPurchaseId(),
                                download.getEntitlementLicenseIssue()));
                    }
                }
            }
        }

        // Posts only when connected, a sync date is stored (empty means none) and at least one
        // date was collected. Local license updates above are already written whatever happens
        // here.
        if (isConnected && !Strings.isNullOrEmpty(entitlementsSyncDate) && dates.size() > 0) {
            Log.i(TAG, "updateLicenseDates: synchronization requested");

            final EntitlementDateItem[] arrDates = dates.toArray(new EntitlementDateItem[dates.size()]);

            final EntitlementsDateSyncBody body = new EntitlementsDateSyncBody(arrDates);

            // Failures surface as ExecutionException or InterruptedException and are handled in
            // run.
            entitlementsDateSyncRequester.post(body, entitlementsSyncDate, false);

        } else {
            Log.i(TAG, "updateLicenseDates: nothing more to do");
        }
    }

    /**
     * For all the downloads in the database, check against the My Library list to ensure the entitlement still exists.
     * <p>
     * If the passed myLibraryList is missing an entitlementId that exists locally, then the download is
     * deleted from the device.
     *
     * @param myLibrary List of EntitlementAssetResponses passed from the platform.
     */
    private void checkStaleDownloads(Collection<DrmDownload> downloads,
                                     List<EntitlementAsset> myLibrary) {

        Log.i(TAG, "checkStaleDownloads: start");

        // Holds download ids, not purchase ids, since the delete command is keyed by id.
        final List<String> staleIds = new ArrayList<>();

        for (DrmDownload download : downloads) {
            //1. myLibrary : look-up to myLibraryList for purchaseId
            final EntitlementAsset foundInLibrary = ListHelper.find(myLibrary, item -> download.getPurchaseId().equalsIgnoreCase(item.getEntitlement().getId()));

            //2. not found in myLibraryList - so the download is stale
            Entitlement entitlement = null;

            if (foundInLibrary != null) {
                entitlement = foundInLibrary.getEntitlement();
            }

            // A download is stale when no library item matches it, or when the match carries no
            // entitlement.
            if (entitlement == null) {
                staleIds.add(download.getId());
            }
        }
        Log.d(TAG, String.format("checkStaleDownloads: [found:%s]", staleIds.size()));

        //add any stale downloads to the delete queue
        if (staleIds.size() > 0) {
            final String[] strStaleIds = staleIds.toArray(new String[staleIds.size()]);

            // Deletion is handed to DrmDownloadService with the DELETE command. Nothing is sent
            // when no stale ids were found.
            DrmDownloadService.startService(MainAppModule.mainApp(),
                    NavigationController.getDrmDownloadServiceIntent(
                            MainAppModule.mainApp().getApplicationContext(),
                            DrmDownloadServiceCommand.DELETE,
                            strStaleIds));
        }
    }

    /**
     * 1. Cycles through the database and updates/synchronizes the downloaded entitlement's metadata using
     * the My Library list. Entitlements in My Library without a license issue date have their local
     * date synchronized.
     * 2. For all the downloads in the database, check against the My Library list to ensure the entitlement still exists.
     */
    @Override
    public void run() {

        // A run that finds the flag already set is skipped.
        if (isRunning.compareAndSet(false, true)) {
            try {

                boolean isSignedIn = skyAccountManager.isSignedIn();

                boolean isConnected = connectivityChecker.isConnected();

                Log.i(TAG, String.format("EntitlementsSyncTask:(connected:%s) start", isConnected));

                //1. get all the downloads
                if (isSignedIn) {

                    // The empty default means no sync date, which stops updateLicenseDates from
                    // posting.
                    final String entitlementsSyncDate = skyPreferences.getString("syncEntitlementsDate", "");

                    final Collection<DrmDownload> downloads = downloadsRepository.getAllDownloads().values();

                    //2. get my library of entitlements
                    final Optional<List<EntitlementAsset>> myLibrary = getMyLibrary();

                    Log.i(TAG, String.format(
                            "EntitlementsSyncTask: [downloads.size:%s] [myLibraryList.isPresent:%s]",
                            downloads.size(),
                            myLibrary.isPresent()));

                    // Both are required. With no downloads there is nothing to reconcile, and an
                    // absent library means a fetch failed, so nothing is deleted based on partial
                    // data.
                    if (downloads.size() > 0 && myLibrary.isPresent()) {
                        // A failed date post must not stop the stale-download check below.
                        try {
                            //3. cross-reference with device downloads, picking up any new license dates
                            updateLicenseDates(
                                    downloads,
                                    myLibrary.get(),
                                    entitlementsSyncDate,
                                    isConnected);
                        }
                        catch (ExecutionException e) {
                            // NoConnectionError received when there is no connection
                            if (e.getCause() instanceof NoConnectionError) {
                                // Treated as offline so that a retry is scheduled further down.
                                isConnected = false;
                            } else {
                                Log.e(TAG, "EntitlementsSyncTask: Fail on syncing the entitlement dates");
                            }
                        }
                        catch (InterruptedException e) {
                            Log.w(TAG, "EntitlementsSyncTask: InterruptedException");
                            // An interrupted post is also treated as offline and retried.
                            isConnected = false;
                        }

                        //4. remove stale downloads
                        checkStaleDownloads(downloads, myLibrary.get());
                    }

                    Log.i(TAG, "EntitlementsSyncTask: end");
                }

                // Retries only for signed-in users, either when offline at start or when the post
                // found no connection. The retry submits a fresh task.
                if (isSignedIn && !isConnected) {
                    networkChangedUtil.scheduleRetryOnConnected(TAG, () -> ThreadUtils.parallelExecute(EntitlementsSyncTask.class));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Must be cleared so later runs, including scheduled retries, can enter.
                isRunning.set(false);
            }
        }
    }
}
