/*
 * Resolves a download deep link into a download. The fragment first loads programme details for
 * the asset id in its arguments, then loads the user options entitlement from the endpoint named
 * in those details. If that entitlement allows download, it either downloads a single asset or,
 * for a box set, dispatches a further entitlement request. For box-set seasons it may also fetch
 * season details before it picks the episode by the season and item ids. The fields pdpDetails and
 * the arguments bundle carry state between these asynchronous callbacks. Most outcomes end with
 * the fragment removing itself.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.controller.listener.DeepLinkListener;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.dispatcher.RequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetEntitlementDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetSeasonDetailsDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.CoreAssetDataVO;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.UserOptionsVO;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.AuthenticationErrorHandlerModule;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.module.model.converter.ConverterModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.List;

/**
 * Fragment responsible for handling a download deep link.
 * <p/>
 * At the moment it only downloads the item if it exists under entitlement, otherwise it removes itself.
 */
public class DeepLinkDownloadFragment extends BaseFragment {

    /**
     * Fully qualified class name, exposed as a public constant.
     */
    public static final String TAG = DeepLinkDownloadFragment.class.getName();

    /**
     * Custom broadcast when the deeplink download doesn't have entitlement, this will only happen for signed in users.
     */
    public static final String DEEPLINK_DOWNLOAD_NO_ENTITLEMENT = "deeplinkDownloadNoEntitlement";

    /**
     * Argument keys. The asset id drives the programme details request; the season and item ids
     * are only used to locate content inside a box-set entitlement.
     */
    private static final String PARAM_ASSET_ID = "assetId";
    private static final String PARAM_SEASON_ASSET_ID = "seasonAssetId";
    private static final String PARAM_ITEM_ASSET_ID = "itemAssetId";

    /**
     * Starts as the no-op listener and falls back to it in onAttach, so callbacks can call it
     * without a null check.
     */
    private DeepLinkListener deepLinkListener = DeepLinkListener.NO_OP;

    /**
     * Volley queue for the programme details and user options requests. onDestroyView passes the
     * listener objects to cancelAll, which in Volley cancels only requests whose tag equals that
     * object.
     */
    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> pdpRequestFactory;
    private final LegacyGetRequestFactory<UserOptionsVO> userOptionsRequestFactory;
    /**
     * The two dispatchers share a listener type. onEntitlementLoaded uses the season dispatcher
     * for Entertainment box sets and the movie dispatcher for Movies box sets.
     */
    private final RequestDispatcher<BoxSetEntitlementDispatcherListener> boxSetSeasonEntitlementDispatcher;
    private final RequestDispatcher<BoxSetSeasonDetailsDispatcherListener> boxSetSeasonDetailsRequestDispatcher;
    private final RequestDispatcher<BoxSetEntitlementDispatcherListener> boxSetMovieEntitlementDispatcher;
    private final EntitlementStateBuilder entitlementStateBuilder;
    private final SkyUrlProvider skyUrlProvider;
    private final AuthenticationErrorHandler authenticationErrorHandler;
    private final DownloadsRepository downloadsRepository;
    private final DialogHelper dialogHelper;

    /**
     * Kept so the error listener can hand the failing request to the authentication error handler.
     */
    private Request<ProgrammeDetailsWrapperVO> pdpRequest;
    /**
     * Set in onPdpDetailsLoaded. Every later step reads it, and those steps can only run after it
     * is set, because the entitlement request is issued from that same method.
     */
    private ProgrammeDetailsWrapperVO pdpDetails;

    /**
     * Kept for the same reason as pdpRequest, for the user options error path.
     */
    private Request<UserOptionsVO> userOptionsRequest;

    /**
     * Create a fragment instance with the deeplink params.
     *
     * @param assetId
     * @param seasonId
     * @param itemId
     */
    public static Fragment newInstance(String assetId, String seasonId, String itemId) {
        // Built through the no-arg constructor, so its collaborators come from the module
        // defaults.
        final Fragment fragment = new DeepLinkDownloadFragment();
        final Bundle deepLinkParams = new Bundle();
        deepLinkParams.putString(PARAM_ASSET_ID, assetId);
        deepLinkParams.putString(PARAM_SEASON_ASSET_ID, seasonId);
        deepLinkParams.putString(PARAM_ITEM_ASSET_ID, itemId);

        // The ids travel as fragment arguments. Android keeps arguments when the fragment is
        // recreated, and the getters below read them back.
        fragment.setArguments(deepLinkParams);
        return fragment;
    }

    /**
     * Takes every collaborator explicitly. The no-arg constructor supplies the module defaults.
     */
    public DeepLinkDownloadFragment(RequestQueue requestQueue,
            LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> pdpRequestFactory,
            LegacyGetRequestFactory<UserOptionsVO> userOptionsRequestFactory,
            RequestDispatcher<BoxSetEntitlementDispatcherListener> boxSetSeasonEntitlementDispatcher,
            RequestDispatcher<BoxSetSeasonDetailsDispatcherListener> boxSetSeasonDetailsRequestDispatcher,
            RequestDispatcher<BoxSetEntitlementDispatcherListener> boxSetMovieEntitlementDispatcher,
            EntitlementStateBuilder entitlementStateBuilder, SkyUrlProvider skyUrlProvider,
            AuthenticationErrorHandler authenticationErrorHandler, DownloadsRepository downloadsRepository,
            DialogHelper dialogHelper) {
        this.requestQueue = requestQueue;
        this.pdpRequestFactory = pdpRequestFactory;
        this.userOptionsRequestFactory = userOptionsRequestFactory;
        this.boxSetSeasonEntitlementDispatcher = boxSetSeasonEntitlementDispatcher;
        this.boxSetSeasonDetailsRequestDispatcher = boxSetSeasonDetailsRequestDispatcher;
        this.boxSetMovieEntitlementDispatcher = boxSetMovieEntitlementDispatcher;
        this.entitlementStateBuilder = entitlementStateBuilder;
        this.skyUrlProvider = skyUrlProvider;
        this.authenticationErrorHandler = authenticationErrorHandler;
        this.downloadsRepository = downloadsRepository;
        this.dialogHelper = dialogHelper;
    }

    public DeepLinkDownloadFragment() {
        // The user options factory comes from entitlementRequestFactory with the entitlement
        // converter. The season entitlement dispatcher is the season list dispatcher.
        this(RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.pdpRequestFactory(),
                GetRequestFactoryModule.entitlementRequestFactory(ConverterModule.entitlementConverterFactory()),
                DispatcherModule.boxSetSeasonListRequestDispatcher(),
                DispatcherModule.boxSetSeasonDetailsRequestDispatcher(),
                DispatcherModule.boxSetEntitlementRequestDispatcher(),
                EntitlementStateBuilderModule.entitlementStateBuilder(),
                SkyUrlProviderModule.skyUrlProvider(),
                AuthenticationErrorHandlerModule.authenticationErrorHandler(),
                DownloadsRepositoryModule.downloadsRepository(),
                DialogHelperModule.skyDialogHelper());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement DeepLinkListener gets the no-op listener, so
        // completion callbacks are silently dropped.
        if (activity instanceof DeepLinkListener) {
            deepLinkListener = (DeepLinkListener) activity;
        } else {
            deepLinkListener = DeepLinkListener.NO_OP;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog helper is initialized before any request starts.
        dialogHelper.initialize(this);
        // With a null or empty asset id, no request is made and nothing here removes the fragment.
        if (!Strings.isNullOrEmpty(getAssetId())) {
            loadAssetAndEntitlement();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelled requests do not deliver their responses, so no callback runs after the view is
        // gone.
        requestQueue.cancelAll(pdpListener);
        requestQueue.cancelAll(userOptionsListener);
        boxSetSeasonEntitlementDispatcher.cancelAll();
        boxSetSeasonDetailsRequestDispatcher.cancelAll();
        boxSetMovieEntitlementDispatcher.cancelAll();
        // Requests and dispatchers are cancelled before the superclass tears down the view.
        super.onDestroyView();
    }

    //region LOAD PDP AND ENTITLEMENT

    private final Response.Listener<ProgrammeDetailsWrapperVO> pdpListener = this::onPdpDetailsLoaded;

    /**
     * When the authentication handler reports the error as handled, the fragment stays attached.
     * Otherwise the deep link is abandoned by removing the fragment.
     */
    private final Response.ErrorListener pdpErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            boolean handledError = authenticationErrorHandler.handleAuthenticationError(error, pdpRequest);
            if (!handledError) {
                removeFragment();
            }
        }
    };

    private String getAssetId() {
        // Assumes arguments were set by newInstance. Without them, getArguments returns null and
        // this call fails.
        return getArguments().getString(PARAM_ASSET_ID);
    }

    private void loadAssetAndEntitlement() {
        // The programme details URL is built from the deep-link asset id. Responses go to
        // pdpListener and errors to pdpErrorListener.
        pdpRequest = pdpRequestFactory.createRequest(skyUrlProvider.pdpUrl(getAssetId()), pdpListener, pdpErrorListener);
        // The flag is set before the request is queued, so it is in place when the queue processes
        // the request.
        pdpRequest.setShouldReturnCache(false);
        requestQueue.add(pdpRequest);
    }

    /**
     * Stores the pdp details and requests the entitlement for the asset.
     *
     * @param pdpDetails {@link ProgrammeDetailsWrapperVO}
     */
    private void onPdpDetailsLoaded(ProgrammeDetailsWrapperVO pdpDetails) {
        // Stored before the entitlement request starts, so every later entitlement handler can
        // read it.
        this.pdpDetails = pdpDetails;
        // The entitlement endpoint from the asset's core data serves as the user options URL.
        requestUserOptions(pdpDetails.getCoreData().getEntitlementEndpoint());
    }

    //endregion


    //region LOAD ENTITLEMENT

    private final Response.Listener<UserOptionsVO> userOptionsListener = new Response.Listener<UserOptionsVO>() {
        @Override
        public void onResponse(UserOptionsVO userOptionsVO) {
            // Only the entitlement part of the user options is used. It may be null, and
            // onEntitlementLoaded checks for that case.
            onEntitlementLoaded(userOptionsVO.getEntitlement());
        }
    };

    private final Response.ErrorListener userOptionsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Same handling as the programme details error path, but with the user options
            // request.
            boolean handledError = authenticationErrorHandler.handleAuthenticationError(error, userOptionsRequest);
            if (!handledError) {
                removeFragment();
            }
        }
    };

    private void requestUserOptions(String userOptionsUrl) {
        // Reuses the same queue and cache flag as the programme details request. Responses and
        // errors go to the user options listeners.
        userOptionsRequest = userOptionsRequestFactory.createRequest(userOptionsUrl, userOptionsListener, userOptionsErrorListener);
        userOptionsRequest.setShouldReturnCache(false);
        requestQueue.add(userOptionsRequest);
    }


    /**
     * Chooses the next step. Example: a downloadable Boxset in Movies goes to the movie
     * dispatcher, one in Entertainment goes to the season dispatcher, and any other section fails.
     * A downloadable non-Boxset downloads directly. A non-downloadable result redirects a
     * signed-in user only when the entitlement is null; otherwise it fails.
     */
    private void onEntitlementLoaded(EntitlementVO entitlementResponse) {
        // check for entitlement and if exist, only download availability is for movies or TV episode
        if (entitlementStateBuilder.getState(entitlementResponse, null, null).canDownload()) {
            if (pdpDetails.getCoreData().getAssetTypeVal() == AssetType.Boxset) {
                switch (pdpDetails.getCoreData().getCatalogSectionType()) {
                    case Movies:
                        // The entitlement is passed to the dispatcher inside the bundle from
                        // getConfiguration.
                        boxSetMovieEntitlementDispatcher.dispatchForced(boxSetEntitlementListener, getConfiguration(entitlementResponse));
                        break;
                    case Entertainment:
                        boxSetSeasonEntitlementDispatcher.dispatchForced(boxSetEntitlementListener, getConfiguration(entitlementResponse));
                        break;
                    default:
                        handleDeepLinkFailure();
                        break;
                }
            } else {
                downloadSingleMovieAsset(entitlementResponse);
            }
        } else {
            // This branch does not remove the fragment. Only the browse redirect is posted.
            if (entitlementResponse == null && AccountManagerModule.skyAccountManager().isSignedIn()) {
                // Signed in user without entitlement, Redirect to browse
                redirectUserToBrowse();
            } else {
                handleDeepLinkFailure();
            }
        }
    }

    private void redirectUserToBrowse() {
        // new Handler() binds to the calling thread's looper. Posting defers navigation until the
        // current response callback has returned.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The broadcast is sent after the browse activity is started, and reaches local
                // receivers only.
                startActivity(NavigationController.getBrowseIntent(getActivityOverride()));
                LocalBroadcastManager.getInstance(getActivityOverride())
                        .sendBroadcast(new Intent(DEEPLINK_DOWNLOAD_NO_ENTITLEMENT));
            }
        });
    }

    /**
     * Wraps the entitlement as a parcelable under the key "entitlement", which serves as the
     * dispatch configuration.
     */
    private Bundle getConfiguration(EntitlementVO entitlementResponse) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("entitlement", entitlementResponse);
        return bundle;
    }

    //endregion


    //region LOAD BOX-SETS PDP ENTITLEMENT AND SEASON

    private final BoxSetEntitlementDispatcherListener boxSetEntitlementListener = new BoxSetEntitlementDispatcherListener() {
        @Override
        public void onBoxSetSeasonListDispatchFinished(EntitlementVO entitlementResponse) {
            // The dispatched box-set entitlement replaces the one from user options for the rest
            // of the flow.
            onBoxSetEntitlementLoaded(entitlementResponse);
        }

        @Override
        public void onDispatchError(VolleyError volleyError, Request<?> request) {
            // Uses the request the dispatcher reports, so the authentication handler sees the
            // request that actually failed.
            boolean handledError = authenticationErrorHandler.handleAuthenticationError(volleyError, request);
            if (!handledError) {
                removeFragment();
            }
        }
    };

    private final BoxSetSeasonDetailsDispatcherListener boxSetSeasonDetailsListener = new BoxSetSeasonDetailsDispatcherListener() {

        @Override
        public void onBoxSetSeasonDispatchFinished(ProgrammeDetailsWrapperVO programmeDetails, EntitlementContentVO boxSeasonResponse) {
            // A season with no episodes cannot supply the item, so the deep link fails.
            if (boxSeasonResponse.getContentsVO() == null || boxSeasonResponse.getContentsVO().isEmpty()) {
                handleDeepLinkFailure();
                return;
            }
            // Reads back the entitlement that downloadTvBoxSetEpisodeAsset stored in the arguments
            // before dispatching. Without that earlier putParcelable, this value would be null.
            final EntitlementVO entitlementResponse = getArguments().getParcelable("prefetchEntitlements");
            final List<EntitlementContentVO> contentList = entitlementResponse.getContentVO().getContentsVO();
            // The season is matched by asset id, ignoring case. Example: if the prefetched list
            // has season "S2" at index 1, its episode list is replaced; if the id is not found,
            // the returned season is appended.
            final int index = ListHelper.indexOf(contentList, entitlementContentVO -> entitlementContentVO.getAssetId().equalsIgnoreCase(boxSeasonResponse.getAssetId()));
            if (index >= 0) {
                entitlementResponse.getContentVO().getContentsVO().get(index).setContentsVO(boxSeasonResponse.getContentsVO());
            } else {
                entitlementResponse.getContentVO().getContentsVO().add(boxSeasonResponse);
            }
            // Runs the season lookup again. When the returned season's id equals the deep-link
            // season id, that season now has episodes, so the lookup takes the episode branch
            // instead of fetching again.
            downloadTvBoxSetEpisodeAsset(entitlementResponse);
        }

        @Override
        public void onDispatchError(VolleyError volleyError, Request<?> request) {
            // Same error handling as the entitlement dispatcher listener.
            boolean handledError = authenticationErrorHandler.handleAuthenticationError(volleyError, request);
            if (!handledError) {
                removeFragment();
            }
        }
    };

    /**
     * Only Movies and Entertainment are handled. Any other section type makes no call, so the
     * fragment is not removed here.
     */
    private void onBoxSetEntitlementLoaded(EntitlementVO entitlementResponse) {
        final CoreAssetDataVO coreAssetDataVO = pdpDetails.getCoreData();
        if (coreAssetDataVO.getCatalogSectionType() == CatalogSectionType.Movies) {
            downloadBoxSetMovieAsset(entitlementResponse);
        } else if (coreAssetDataVO.getCatalogSectionType() == CatalogSectionType.Entertainment) {
            downloadTvBoxSetEpisodeAsset(entitlementResponse);
        }
    }


    private void downloadBoxSetMovieAsset(EntitlementVO entitlementResponse) {
        // Missing or empty box-set content means there is nothing to match, so the deep link
        // fails.
        if (entitlementResponse.getContentVO() == null || entitlementResponse.getContentVO().getContentsVO() == null || entitlementResponse.getContentVO().getContentsVO().isEmpty()) {
            handleDeepLinkFailure();
            return;
        }

        // Box-set movies match the item id with exact, case-sensitive equals.
        final String itemId = getArguments().getString(PARAM_ITEM_ASSET_ID);
        for (int contentPosition = 0; contentPosition < entitlementResponse.getContentVO().getContentsVO().size(); contentPosition++) {
            final EntitlementContentVO contentVO = entitlementResponse.getContentVO().getContentsVO().get(contentPosition);
            if (contentVO.getAssetId().equals(itemId)) {
                // A movie in a box set has no season id and uses -1 as its episode index. Its
                // position in the content list becomes the season index.
                downloadBoxSetAsset(entitlementResponse.getAssetId(), null, contentVO, contentPosition, -1, entitlementResponse);
                return;
            }
        }
        // Reached only when no content entry matches the item id.
        handleDeepLinkFailure();
    }

    /**
     * Finds the deep-link season by exact id. If that season's episodes are not loaded, it
     * dispatches a season details request, and the callback merges the episodes and calls this
     * method again. Otherwise it picks the episode matching the item id.
     */
    private void downloadTvBoxSetEpisodeAsset(EntitlementVO entitlementResponse) {
        if (entitlementResponse.getContentVO() == null || entitlementResponse.getContentVO().getContentsVO() == null || entitlementResponse.getContentVO().getContentsVO().isEmpty()) {
            handleDeepLinkFailure();
            return;
        }

        // Both ids come from the deep-link arguments. A null season id matches no content, so the
        // method ends in failure.
        final String seasonId = getArguments().getString(PARAM_SEASON_ASSET_ID);
        final String itemId = getArguments().getString(PARAM_ITEM_ASSET_ID);
        for (int contentPosition = 0; contentPosition < entitlementResponse.getContentVO().getContentsVO().size(); contentPosition++) {
            final EntitlementContentVO contentVO = entitlementResponse.getContentVO().getContentsVO().get(contentPosition);
            if (contentVO.getAssetId().equals(seasonId)) {
                if (contentVO.getContentsVO() == null || contentVO.getContentsVO().size() <= 0) {
                    // Season episodes not loaded yet: fetch the season details first
                    final ProgrammeDetailsWrapperVO seasonProgrammeDetails = ListHelper.find(pdpDetails.getIncludedAssetsVO(), programmeDetailsWrapperVO -> programmeDetailsWrapperVO.getCoreData().getId().equalsIgnoreCase(seasonId));
                    // Stored on the fragment arguments so the season details callback can read
                    // back and modify the same entitlement.
                    getArguments().putParcelable("prefetchEntitlements", entitlementResponse);

                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("prefetchEntitlements", entitlementResponse);
                    bundle.putString("primaryEndpoint", seasonProgrammeDetails.getCoreData().getAssetEndpoint());
                    // The season's position in the content list is sent as the season number.
                    // Example: a season at position 2 is sent as 2.
                    bundle.putInt("lastPlayedSeasonNumber", contentPosition);

                    boxSetSeasonDetailsRequestDispatcher.dispatch(boxSetSeasonDetailsListener, bundle);
                } else {
                    // Episodes match the item id with exact equals. A negative index means no
                    // match.
                    int episodeIndex = ListHelper.indexOf(contentVO.getContentsVO(), episodeVo -> episodeVo.getAssetId().equals(itemId));
                    if (episodeIndex >= 0) {
                        final EntitlementContentVO episodeVo = contentVO.getContentsVO().get(episodeIndex);
                        // Passes the season's position and the episode's index as the season and
                        // episode indexes for the download.
                        downloadBoxSetAsset(entitlementResponse.getAssetId(), contentVO.getAssetId(), episodeVo, contentPosition, episodeIndex, entitlementResponse);
                    } else {
                        handleDeepLinkFailure();
                    }
                }
                // Stops after the first season whose id matches, whatever the outcome.
                return;
            }
        }
        // Reached only when no season matches the deep-link season id.
        handleDeepLinkFailure();
    }

    //endregion


    //region DOWNLOAD ASSET

    private void downloadSingleMovieAsset(EntitlementVO entitlementResponse) {
        // A single asset uses the video options endpoint of the top-level entitlement.
        final String mediaSelectionEndpoint = entitlementResponse.getVideoOptionsEndpoint();
        // A standalone asset has no box-set or season id and uses -1 for both indexes.
        downloadAsset(entitlementResponse.getAssetId(), null, null, mediaSelectionEndpoint, -1, -1, entitlementResponse);
    }

    private void downloadBoxSetAsset(String boxSetId, String seasonId, EntitlementContentVO episodeEntitlementVO, int seasonIndex, int episodeIndex, EntitlementVO parentEntitlementResponse) {
        // The episode's own asset id and video options URL are used, together with the parent
        // entitlement.
        downloadAsset(episodeEntitlementVO.getAssetId(), boxSetId, seasonId, episodeEntitlementVO.getVideoOptionsUrl(), seasonIndex, episodeIndex, parentEntitlementResponse);
    }

    /**
     * Starts download preparation for the asset, unless a download with that id already exists. In
     * that case downloadDoesNotExist notifies the listener and removes the fragment.
     */
    private void downloadAsset(String assetId, String boxSetId, String boxSetSeasonId, String mediaSelectionEndpoint, int seasonIndex, int episodeIndex, EntitlementVO parentEntitlementResponse) {
        if (downloadDoesNotExist(assetId)) {
            // A new download starts with zero progress.
            final AssetProgress assetProgress = new AssetProgress(0, 0.0f);
            // Combines the deep-link ids, the parent entitlement, and the programme details. The
            // details URL is built from the deep-link asset id, not the episode id, and the source
            // is tagged "deeplink".
            final AssetPlayable assetPlayable = new AssetPlayable(assetProgress,
                    assetId,
                    boxSetSeasonId,
                    boxSetId,
                    parentEntitlementResponse.getId(),
                    skyUrlProvider.pdpUrl(getAssetId()),
                    mediaSelectionEndpoint,
                    "deeplink",
                    PurchaseStatus.Purchased,
                    pdpDetails.getCoreData().getCatalogSectionType(),
                    parentEntitlementResponse.getContentVO().getAssetType(),
                    pdpDetails.getCoreData().getTitle(),
                    pdpDetails.getCoreData().getSlug(),
                    seasonIndex,
                    episodeIndex,
                    true,
                    null,
                    pdpDetails.getMetaData().getGenres(),
                    parentEntitlementResponse.getContentVO().getRatings());

            // The outcome comes back through onActivityResult under GET_VIDEO_DATA_REQUEST_CODE.
            startActivityForResult(NavigationController.getDownloadPreparationIntent(getActivityOverride(), assetPlayable, parentEntitlementResponse), RequestCodes.GET_VIDEO_DATA_REQUEST_CODE);
        }
    }

    private boolean downloadDoesNotExist(String assetId) {
        // This check also has side effects, so it is called once per download attempt.
        final boolean hasDownloadForId = downloadsRepository.hasDownloadForId(assetId);
        if (hasDownloadForId) {
            // An existing download counts as a completed deep link. The listener is told, then the
            // fragment is removed.
            deepLinkListener.onDownloadedAssetComplete();
            removeFragment();
        }
        // Returns true only when no download exists for the asset id.
        return !hasDownloadForId;
    }


    //endregion

    private void handleDeepLinkFailure() {
        // Every failure path ends by removing the fragment.
        removeFragment();
    }

    //region IActivityResultListener

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean neutral, Bundle params) {
        // Any dialog result ends the deep link, whatever the request code or button.
        removeFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either result code counts as a completed download. The fragment is removed in every
        // case.
        if (resultCode == Activity.RESULT_OK || resultCode == 41) {
            deepLinkListener.onDownloadedAssetComplete();
        }
        removeFragment();
    }

    //endregion

    private void removeFragment() {
        // commit schedules the removal, so it takes effect after the current callback returns.
        getFragmentManagerOverride().beginTransaction().remove(this).commit();
    }

}
