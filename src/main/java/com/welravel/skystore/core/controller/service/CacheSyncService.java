/*
 * Keeps offline data warm. On a start command it fetches the settings menu and its FAQ, help,
 * about-us and legal pages. For a signed-in user it then walks the library catalog, fetching each
 * title's details and user options and refreshing video options and licence dates of local
 * downloads, and it preloads artwork through Glide. onStartCommand queues at most one waiting sync
 * message on a private handler thread, whose ServiceHandler runs onHandleWork and then stops the
 * service for that start ID. A restart sets the running handler's abort flag, which the library
 * loops poll, and swaps in a new thread. When a request fails for lack of a connection, the
 * service registers with the network receiver and starts a fresh sync once the device is connected
 * again.
 */
package com.welravel.skystore.core.controller.service;

import static com.welravel.skystore.core.model.vo.client.enumeration.ContentType.SettingsAboutUs;
import static com.welravel.skystore.core.model.vo.client.enumeration.ContentType.SettingsFAQ;
import static com.welravel.skystore.core.model.vo.client.enumeration.ContentType.SettingsLegal;
import static com.welravel.skystore.core.model.vo.client.enumeration.ContentType.SettingsPrivacy;
import static com.welravel.skystore.core.model.vo.client.enumeration.ContentType.SettingsTermsConditions;
import static com.welravel.skystore.core.module.MainAppModule.mainAppContext;
import static com.welravel.skystore.core.module.MainAppModule.resources;
import static com.welravel.skystore.core.module.controller.AccountManagerModule.skyAccountManager;
import static com.welravel.skystore.core.module.controller.HandlerModule.mainThreadHandler;
import static com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule.androidConnectivityChecker;
import static com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule.downloadsRepository;
import static com.welravel.skystore.core.module.model.receiver.ReceiverModule.networkChangeReceiver;
import static com.welravel.skystore.core.module.model.request.RequestQueueModule.requestQueue;
import static com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule.faqSyncRequester;
import static com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule.findOutMoreSyncRequester;
import static com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule.helpSummarySyncRequester;
import static com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule.legalSyncRequester;
import static com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule.menuSyncRequester;
import static com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule.myLibrarySyncRequester;
import static com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule.pdpSyncRequester;
import static com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule.userOptionsRequester;
import static com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule.videoOptionsRequester;
import static com.welravel.skystore.core.module.model.url.SkyUrlProviderModule.skyUrlProvider;
import static com.welravel.skystore.core.module.util.ImageUrlGeneratorModule.imageUrlGenerator;
import static com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI.PackshotType.packshotCatalog;
import static com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI.PackshotType.packshotDownload;
import static com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI.PackshotType.packshotPDP;
import static com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI.PackshotType.packshotWatchNextMain;
import static com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI.PackshotType.packshotWatchNextMini;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.volley.Cache;
import com.android.volley.NoConnectionError;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.receiver.Receiver;
import com.welravel.skystore.core.model.receiver.ReceiverListener;
import com.welravel.skystore.core.model.request.sync.SyncRequester;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.AboutUsBannerVO;
import com.welravel.skystore.core.model.vo.client.CatalogItemVO;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.HelpQuestionAnswerVO;
import com.welravel.skystore.core.model.vo.client.HelpSummaryVO;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.TextItemVO;
import com.welravel.skystore.core.model.vo.client.UserOptionsVO;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.model.configUI.ConfigUIModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI.PackshotType;
import com.welravel.skystore.core.phenix.devtools.admin.model.Size;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.view.ImageDimensions;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Runs its work on its own HandlerThread, not through the JobIntentService queue; onBind returns
 * null, so it cannot be bound and is used as a started service.
 */
public class CacheSyncService extends JobIntentService implements ReceiverListener {

    public static final String TAG = CacheSyncService.class.getName();

    /**
     * What code that marks the sync message, so onStartCommand can use hasMessages to tell whether
     * a sync is already waiting in the queue.
     */
    private static final int MESSAGE_WHAT = 23456;
    /**
     * Intent extra key for the command; a missing extra reads as 0, which is COMMAND_START.
     */
    private static final String COMMAND = "COMMAND";
    public static final int COMMAND_START = 0;
    public static final int COMMAND_RESTART = 1;
    /**
     * Extra key for an artwork endpoint; when the extra is present, onHandleWork also preloads the
     * two widget packshot sizes for it.
     */
    private static final String PARAM_ENDPOINT = "cacheImage";
    private static final String PARAM_USE_CACHE_FOR_MY_LIBRARY = "useCacheForMyLibrary";

    private final SkyUrlProvider skyUrlProvider;
    private final SyncRequester<MenuContentVO> menuSyncRequester;
    private final SyncRequester<CatalogVO> myLibrarySyncRequester;
    private final SyncRequester<VideoOptionsWrapperVO> videoOptionsRequester;
    private final SyncRequester<ProgrammeDetailsWrapperVO> pdpSyncRequester;
    private final SyncRequester<UserOptionsVO> userOptionsSyncRequester;
    private final SyncRequester<TextItemVO> legalSyncRequester;
    private final SyncRequester<List<HelpQuestionAnswerVO>> faqSyncRequester;
    private final SyncRequester<HelpSummaryVO> helpSummarySyncRequester;
    private final SyncRequester<List<AboutUsBannerVO>> findOutMoreSyncRequester;

    private final ImageUrlGenerator imageUrlGenerator;
    private final DownloadsRepository downloadsRepository;
    private final Receiver networkChangeReceiver;
    private final ConnectivityChecker connectivityChecker;
    /**
     * Volley cache shared with the request queue; its contains checks decide whether a resource is
     * fetched again with the cache bypassed.
     */
    private final Cache cache;
    private final SkyAccountManager skyAccountManager;
    private final Resources resources;
    /**
     * Handler that image preloads are posted to; the no-argument constructor supplies the
     * main-thread handler.
     */
    private final Handler handler;

    // lazy loaded
    volatile ServiceHandler serviceHandler;
    /**
     * Looper of the current handler thread; a restart quits it and replaces both it and
     * serviceHandler, and onDestroy quits whichever one is current.
     */
    private volatile Looper serviceLooper;

    /**
     * No-argument constructor that Android uses to create the service; every collaborator comes
     * from the static module factories, and the cache is the one owned by the shared request
     * queue.
     */
    public CacheSyncService() {
        this(
                resources(),
                skyUrlProvider(),
                menuSyncRequester(),
                myLibrarySyncRequester(),
                videoOptionsRequester(),
                pdpSyncRequester(),
                userOptionsRequester(),
                legalSyncRequester(),
                faqSyncRequester(),
                helpSummarySyncRequester(),
                findOutMoreSyncRequester(),
                networkChangeReceiver(),
                androidConnectivityChecker(),
                requestQueue().getCache(),
                skyAccountManager(),
                imageUrlGenerator(),
                downloadsRepository(),
                mainThreadHandler()
        );
    }

    /**
     * Takes every collaborator explicitly, so the service can be built with substitutes; it does
     * no work until onCreate builds the handler thread.
     */
    public CacheSyncService(
            Resources resources,
            SkyUrlProvider skyUrlProvider,
            SyncRequester<MenuContentVO> menuSyncRequester,
            SyncRequester<CatalogVO> myLibrarySyncRequester,
            SyncRequester<VideoOptionsWrapperVO> videoOptionsRequester,
            SyncRequester<ProgrammeDetailsWrapperVO> pdpSyncRequester,
            SyncRequester<UserOptionsVO> userOptionsSyncRequester,
            SyncRequester<TextItemVO> legalSyncRequester,
            SyncRequester<List<HelpQuestionAnswerVO>> faqSyncRequester,
            SyncRequester<HelpSummaryVO> helpSummarySyncRequester,
            SyncRequester<List<AboutUsBannerVO>> findOutMoreSyncRequester,
            Receiver networkChangeReceiver,
            ConnectivityChecker connectivityChecker,
            Cache cache,
            SkyAccountManager skyAccountManager,
            ImageUrlGenerator imageUrlGenerator,
            DownloadsRepository downloadsRepository,
            Handler handler
    ) {
        this.resources = resources;
        this.skyUrlProvider = skyUrlProvider;
        this.menuSyncRequester = menuSyncRequester;
        this.myLibrarySyncRequester = myLibrarySyncRequester;
        this.videoOptionsRequester = videoOptionsRequester;
        this.pdpSyncRequester = pdpSyncRequester;
        this.userOptionsSyncRequester = userOptionsSyncRequester;
        this.legalSyncRequester = legalSyncRequester;
        this.faqSyncRequester = faqSyncRequester;
        this.helpSummarySyncRequester = helpSummarySyncRequester;
        this.findOutMoreSyncRequester = findOutMoreSyncRequester;
        this.networkChangeReceiver = networkChangeReceiver;
        this.connectivityChecker = connectivityChecker;
        this.cache = cache;
        this.skyAccountManager = skyAccountManager;
        this.imageUrlGenerator = imageUrlGenerator;
        this.downloadsRepository = downloadsRepository;
        this.handler = handler;
    }

    /**
     * Builds a start intent without an endpoint, so the run caches no widget images;
     * useCacheForMyLibrary lets the library catalog requests be served from cache.
     */
    public static Intent getCacheSyncServiceIntent(final Context context, final int command, final boolean useCacheForMyLibrary) {
        Intent paramsIntent = new Intent(context, CacheSyncService.class);
        paramsIntent.putExtra(PARAM_USE_CACHE_FOR_MY_LIBRARY, useCacheForMyLibrary);
        paramsIntent.putExtra(COMMAND, command);
        return paramsIntent;
    }

    /**
     * Same as the three-argument builder, but it adds the endpoint whose watch-next mini and main
     * packshots onHandleWork preloads.
     */
    public static Intent getCacheSyncServiceIntent(final Context context, final int command, final boolean useCacheForMyLibrary, final String endpoint) {
        Intent paramsIntent = new Intent(context, CacheSyncService.class);
        paramsIntent.putExtra(COMMAND, command);
        paramsIntent.putExtra(PARAM_USE_CACHE_FOR_MY_LIBRARY, useCacheForMyLibrary);
        paramsIntent.putExtra(PARAM_ENDPOINT, endpoint);
        return paramsIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler thread must exist before any onStartCommand call, because that method reads
        // serviceHandler directly.
        createHandler();
    }

    private void createHandler() {
        // Mirrors IntentService by running the work serially on one background looper; getLooper
        // blocks until the new thread has prepared its looper, so the handler can be built right
        // away.
        HandlerThread thread = new HandlerThread("IntentService[" + CacheSyncService.class.getSimpleName() + "]");
        thread.start();
        serviceLooper = thread.getLooper();
        this.serviceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing command defaults to 0, so a bare intent is treated as COMMAND_START.
        int command = intent.getIntExtra(COMMAND, 0);
        switch (command) {
            case COMMAND_START:
                // hasMessages sees only queued messages, not the one being handled. If sync A is
                // running, start B is queued behind it, and a later start C finds B waiting and
                // only releases its own start ID.
                if (!serviceHandler.hasMessages(MESSAGE_WHAT)) {
                    Message msg = serviceHandler.obtainMessage();
                    msg.what = MESSAGE_WHAT;
                    msg.arg1 = startId;
                    msg.obj = intent;
                    serviceHandler.sendMessage(msg);

                } else {
                    // Posting stopSelf behind the queued sync matters: C is the newest start ID,
                    // so calling it at once would stop the service before B runs. Queued, it runs
                    // after B, whose own stopSelf(B) is then ignored as outdated.
                    serviceHandler.post(() -> stopSelf(startId));
                }
                break;
            case COMMAND_RESTART:
                // Restart marks the current handler as aborted, so the loops of a running sync
                // return at their next item, then quits the old looper, which drops any sync
                // message still queued there.
                serviceHandler.abort();
                serviceLooper.quit();
                createHandler();
                // The restart itself starts no sync; it only releases its start ID on the new
                // thread.
                serviceHandler.post(() -> stopSelf(startId));
        }
        // START_REDELIVER_INTENT asks the system to recreate the service and deliver the last
        // intent again if the process is killed before stopSelf.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Ends the handler thread's loop; any messages still queued are discarded.
        serviceLooper.quit();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Help and legal sync runs on every start, signed in or not; its failures are logged or
        // deferred and never stop the library step.
        syncHelpAndLegal();
        if (skyAccountManager.isSignedIn()) {
            // The library step needs an account; the extra defaults to false, so catalog requests
            // are made with useCache false unless the intent asks otherwise.
            syncMyLibrary(intent.getBooleanExtra(PARAM_USE_CACHE_FOR_MY_LIBRARY, false));
        }
        if (intent.getStringExtra(PARAM_ENDPOINT) != null) {
            cacheImagesWidget(intent.getStringExtra(PARAM_ENDPOINT));
        }

    }

    /**
     * @param useCacheForRequest If true, the MyLibrary request will use cache if available
     */
    private void syncMyLibrary(boolean useCacheForRequest) {
        Log.d(TAG, String.format("syncMyLibrary(useCache:%s) : Start", useCacheForRequest));
        final List<CatalogItemVO> myLibraryItems = getMyLibraryItems(useCacheForRequest);
        if (myLibraryItems != null && myLibraryItems.size() > 0) {
            syncMyLibrary(myLibraryItems);
        }
        Log.d(TAG, "syncMyLibrary : End");
    }

    private List<CatalogItemVO> getMyLibraryItems(final boolean useCache) {
        // Captures the handler in use now: a restart replaces serviceHandler, and only this old
        // instance carries the abort flag for the sync already running.
        final ServiceHandler handler = serviceHandler;
        final List<CatalogItemVO> catalogItems = new ArrayList<>();
        final String[] myLibraryUrls = skyUrlProvider.myLibraryUrls();
        try {
            // Items from all library URLs are merged in URL order; an abort returns whatever has
            // been gathered so far.
            for (String myLibraryUrl : myLibraryUrls) {
                if (handler.isAborted()) {
                    return catalogItems;
                }
                final CatalogVO v = myLibrarySyncRequester.get(myLibraryUrl, useCache);
                catalogItems.addAll(v.getCatalogItems());
            }
        } catch (ExecutionException e) {
            // A NoConnectionError cause registers this service with the network receiver, whose
            // onReceive starts a new sync once the device is connected again.
            if (e.getCause() instanceof NoConnectionError) {
                networkChangeReceiver.setListener(this);
            } else {
                Log.e(TAG, "Could not finish syncing my library", e);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not finish syncing my library", e);
        }
        return catalogItems;
    }

    /**
     * Walks the library items and caches what each needs offline. Any exception ends the walk for
     * all remaining items and yields false, while an abort or a full pass yields true.
     */
    private boolean syncMyLibrary(final List<CatalogItemVO> myLibraryItems) {
        final ServiceHandler handler = this.serviceHandler;
        try {
            for (CatalogItemVO myLibraryItem : myLibraryItems) {
                if (handler.isAborted()) {
                    return true;
                }

                // Only downloadable entitlements refresh download data.
                boolean hasDownload = myLibraryItem.getEntitlement().getCanDownload();
                if (hasDownload) {
                    String downloadAssetId = myLibraryItem.getEntitlement().getAssetId();
                    // A programme matches one local download by asset ID. Its video options are
                    // refetched with the cache bypassed, and its stored licence issue and expiry
                    // dates are replaced with the entitlement's.
                    if (myLibraryItem.getAssetTypeValue() == AssetType.Programme) {
                        DrmDownload download = downloadsRepository.getDownloadForId(downloadAssetId);
                        if (download != null) {
                            String optionsUrl = myLibraryItem.getEntitlementVO().getVideoOptionsEndpoint();
                            if (optionsUrl != null && !optionsUrl.isEmpty()) {
                                videoOptionsRequester.get(optionsUrl, false);
                            }
                            downloadsRepository.updateLicenseDetails(download.getId(), myLibraryItem.getEntitlement().getLicenseIssue(), myLibraryItem.getEntitlement().getLicenseExpires(), null);
                        }
                    } else if (myLibraryItem.getAssetTypeValue() == AssetType.Boxset) {
                        // A boxset covers the downloads the repository returns as siblings for its
                        // asset ID; each one's video options are refetched, but no licence dates
                        // are updated on this path.
                        List<DrmDownload> items = downloadsRepository.getDrmdownloadSiblings(myLibraryItem.getEntitlement().getAssetId());
                        if (items != null) {
                            for (DrmDownload item : items) {
                                String optionsUrl = item.getVideoOptionsEndpoint();
                                if (optionsUrl != null && !optionsUrl.isEmpty()) {
                                    videoOptionsRequester.get(optionsUrl, false);
                                }
                            }
                        }
                    }
                }

                ProgrammeDetailsWrapperVO programmeDetailsV2WrapperVo2 = null;
                // Details missing from the cache are fetched with the cache bypassed, while cached
                // ones may be served from it; either way every item gets details for the image and
                // user options steps.
                if (!cache.contains(myLibraryItem.getEndpoint())) {
                    programmeDetailsV2WrapperVo2 = pdpSyncRequester.get(myLibraryItem.getEndpoint(), false);
                } else {
                    programmeDetailsV2WrapperVo2 = pdpSyncRequester.get(myLibraryItem.getEndpoint(), true);
                }
                if (programmeDetailsV2WrapperVo2 != null && programmeDetailsV2WrapperVo2.getCoreData() != null) {
                    // Preloads the title's artwork in the catalog, download and details packshot
                    // sizes.
                    cacheImages(programmeDetailsV2WrapperVo2, packshotCatalog, packshotDownload, packshotPDP);
                }

                // User options are fetched only when their entitlement endpoint is not already in
                // the cache.
                if (programmeDetailsV2WrapperVo2 != null && programmeDetailsV2WrapperVo2.getCoreData() != null
                        && !cache.contains(programmeDetailsV2WrapperVo2.getCoreData().getEntitlementEndpoint())) {
                    userOptionsSyncRequester.get(programmeDetailsV2WrapperVo2.getCoreData().getEntitlementEndpoint(), false);
                }

                // The library item's own image link, when it has a non-empty href, is preloaded at
                // catalog packshot size in addition to the details artwork.
                final Optional<HypermediaLink> relatedImageLink =
                    HypermediaLink.findWithRelType(myLibraryItem.getLinks(), RelType.Image);
                if (relatedImageLink.isPresent() && !Strings.isNullOrEmpty(relatedImageLink.get().getHRef())) {
                    final String packshotURL = imageUrlGenerator.getPackshotURL(relatedImageLink, packshotCatalog);
                    cacheImage(packshotURL);
                }
            }
            return true;
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "Could not finish syncing my library", e);
            return false;
        }
    }

    /**
     * The menu may come from cache, while each page is fetched with the cache bypassed only when
     * the cache lacks it. The return in finally makes the result true in every case and discards
     * any throwable not caught above.
     */
    private boolean syncHelpAndLegal() {
        try {
            final String url = skyUrlProvider.menuUrl();
            final MenuContentVO menuContentVO = menuSyncRequester.get(url, true);
            List<MenuItemVO> menuList = menuContentVO.getSettings();
            // Indexes the settings by content type; when two items share a type, the later one
            // wins.
            final HashMap<ContentType, MenuItemVO> settings = new HashMap<>();
            for (MenuItemVO vo : menuList) {
                settings.put(vo.getContentType(), vo);
            }
            // Subcategories cover the FAQ entry's children and grandchildren; the result is null
            // when the menu has no FAQ entry.
            List<MenuItemVO> subCategories = getSubCategories(settings.get(SettingsFAQ));
            if (subCategories != null && !subCategories.isEmpty()) {
                Log.v(getClass().getSimpleName(), "Syncing FAQs");
                for (MenuItemVO item : subCategories) {
                    // Only leaf entries are synced: the help summary at the entry's endpoint and
                    // the FAQ list at its FAQ link, each skipped when absent or already cached.
                    if (item.getItems().size() == 0) {
                        final String itemEndpoint = item.getEndpoint();
                        final String faqEndpoint = item.getLinkByRel(MenuItemLinkVO.REL.FAQ, true);
                        if (itemEndpoint != null && !cache.contains(itemEndpoint)) {
                            helpSummarySyncRequester.get(itemEndpoint, false);
                        }
                        if (faqEndpoint != null && !cache.contains(faqEndpoint)) {
                            faqSyncRequester.get(faqEndpoint, false);
                        }
                    }
                }
            }
            final MenuItemVO findOutMoreItem = settings.get(SettingsAboutUs);
            // The find out more page is fetched only when its endpoint is not cached. Each banner
            // is checked against the cache by its unsized image endpoint, then sized for this
            // screen and preloaded.
            if (findOutMoreItem != null && !cache.contains(findOutMoreItem.getEndpoint())) {
                final List<AboutUsBannerVO> bannerVos = findOutMoreSyncRequester.get(findOutMoreItem.getEndpoint(), false);
                if (bannerVos != null && !bannerVos.isEmpty()) {
                    for (AboutUsBannerVO bannerVo : bannerVos) {
                        if (!cache.contains(bannerVo.getImageEndpoint())) {
                            final String imageEndpoint = imageUrlGenerator.addArtworkSize(bannerVo.getImageEndpoint(),
                                    resources.getDisplayMetrics(), ImageDimensions.ABOUT_US, false,
                                    ScreenSizeModule.getAlias(false));
                            cacheImage(imageEndpoint);
                        }
                    }
                }
                Log.v(getClass().getSimpleName(), "Synced Find out more");
            }

            // Terms and privacy are looked up among the legal entry's direct children, and each
            // page is fetched only when it is missing from the cache.
            final MenuItemVO legalTerms = findLegalItem(SettingsTermsConditions, settings);
            if (legalTerms != null && !cache.contains(legalTerms.getEndpoint())) {
                legalSyncRequester.get(legalTerms.getEndpoint(), false);
                Log.v(getClass().getSimpleName(), "Synced Terms and Conditions");
            }
            final MenuItemVO legalPrivacy = findLegalItem(SettingsPrivacy, settings);
            if (legalPrivacy != null && !cache.contains(legalPrivacy.getEndpoint())) {
                legalSyncRequester.get(legalPrivacy.getEndpoint(), false);
                Log.v(getClass().getSimpleName(), "Synced Privacy");
            }
        } catch (ExecutionException e) {
            // As in the library step, a missing connection defers the sync to the network receiver
            // instead of logging.
            if (e.getCause() instanceof NoConnectionError) {
                networkChangeReceiver.setListener(this);
            } else {
                Log.w(getClass().getSimpleName(), "Could not finish syncing Faq and Legal", e);
            }
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "Could not finish syncing Faq and Legal", e);
        } finally {
            return true;
        }
    }

    /**
     * Preloads the artwork at the endpoint in the watch-next mini and main packshot sizes from the
     * UI configuration, building each URL from that size's width and height.
     */
    private void cacheImagesWidget(String endpoint) {
        ConfigUI configUI = ConfigUIModule.configUI();
        Size minSize = configUI.getPackshotSizeWithName(packshotWatchNextMini);
        Size mainSize = configUI.getPackshotSizeWithName(packshotWatchNextMain);

        String minUrl = ImageUrlGeneratorModule.imageUrlGenerator().addArtworkSize(endpoint, minSize.getWidth(), minSize.getHeight());
        String mainUrl = ImageUrlGeneratorModule.imageUrlGenerator().addArtworkSize(endpoint, mainSize.getWidth(), mainSize.getHeight());

        cacheImage(minUrl);
        cacheImage(mainUrl);
    }

    private void cacheImages(@NonNull ProgrammeDetailsWrapperVO programmeDetails, @NonNull PackshotType... packshotTypes) {
        for (PackshotType packshotType : packshotTypes) {
            // Each packshot type yields its own sized URL from the details' core data, so three
            // types mean three preloads.
            String image = programmeDetails.getCoreData().getSizedImageEndpoint(imageUrlGenerator, packshotType);
            cacheImage(image);
        }
    }

    private void cacheImage(String imageUrl) {
        // Only schedules the preload on the given handler's thread and returns at once; Glide
        // loads the image into its cache without a target, so the sync thread never waits for
        // image downloads.
        handler.post(() -> Glide.with(mainAppContext()).load(imageUrl).preload());
    }

    /**
     * Flattens exactly two levels: each child is followed by its own children, so child A with A1
     * and A2 plus child B gives A, A1, A2, B. Deeper levels are left out.
     */
    private List<MenuItemVO> getSubCategories(MenuItemVO item) {
        if (item == null) {
            return null;
        }

        List<MenuItemVO> subCategories = new ArrayList<>();
        for (MenuItemVO subCategory : item.getItems()) {
            subCategories.add(subCategory);
            if (subCategory.getItems() != null && subCategory.getItems().size() > 0) {
                subCategories.addAll(subCategory.getItems());
            }
        }
        return subCategories;
    }

    /**
     * Finds a legal item or sub item
     *
     * @param type  - Content type to find
     * @param menu - menu to search through
     * @return {@code null} if not found
     */
    private MenuItemVO findLegalItem(ContentType type, HashMap<ContentType, MenuItemVO> menu) {
        // Looks only among the legal entry's direct children and returns the first one with the
        // requested type.
        MenuItemVO legal = menu.get(SettingsLegal);
        if (legal != null) {
            List<MenuItemVO> legalItems = legal.getItems();
            for (MenuItemVO legalItem : legalItems) {
                if (legalItem.getContentType() == type) {
                    return legalItem;
                }
            }
        }
        return null;
    }

    /**
     * Receiver callback for network connection changes
     */
    @Override
    public void onReceive(Context context, Intent intent, BroadcastReceiver receiver) {
        // Acts only once connectivity is back: it disables the receiver, then starts a START sync
        // with the catalog cache off and no image endpoint.
        if (connectivityChecker.isConnected()) {
            networkChangeReceiver.disable();
            Intent syncService = getCacheSyncServiceIntent(context, COMMAND_START, false);
            context.startService(syncService);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs one sync per message on the service's background looper; the abort flag is volatile
     * because onStartCommand sets it on the main thread while the sync reads it on this thread.
     */
    class ServiceHandler extends Handler {

        private volatile boolean abort = false;

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // After the work, stopSelf with this message's start ID ends the service only if no
            // newer start has arrived.
            onHandleWork((Intent) msg.obj);
            stopSelf(msg.arg1);
        }

        boolean isAborted() {
            return abort;
        }

        /**
         * The flag is never cleared; a restart gives up this handler and creates a new one
         * instead.
         */
        void abort() {
            abort = true;
        }
    }
}
