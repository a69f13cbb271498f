/*
 * Shows a movie box set on a programme detail page: the set's movies as list rows, a "show more"
 * toggle and a strip of related franchise titles. Once the view exists, an entitlement request is
 * dispatched, and its result is stored, resyncs the rows and runs at most one initial action
 * (play, download or trailer) for the item id given in the arguments. Delivered details start a
 * franchise request, and its result fills the franchise view after the current programme is
 * removed from it. Row taps come back through the listener methods. Download dialog results come
 * back through onActivityResult or the popup callback, and both match the asset id to a position
 * in the entitlement's content list.
 */
package com.welravel.skystore.presentation.pdp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.Download.DownloadPopupController;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.dialogbutton.DialogButtonProvider;
import com.welravel.skystore.core.model.dispatcher.RequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetEntitlementDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetMovieDetailsDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.FranchiseDispatcherListener;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.DialogButtonProviderModule;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.ScreenSize;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.core.view.widget.FranchiseContainerView;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.presentation.pdp.adapters.BoxSetMovieAdapter;
import com.welravel.skystore.presentation.pdp.controllers.TrailerController;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetMovieListActionListener;
import com.welravel.skystore.presentation.pdp.views.ExpandingMovieBoxsetDetailsView;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Listens to its own adapter rows, three request dispatchers, dialog results and the download
 * popup, so every asynchronous result lands on this instance and works on the same details and
 * entitlement state.
 */
public class PDPMovieBoxSetFragment extends BasePDPBodyFragment implements OnBoxSetMovieListActionListener, BoxSetMovieDetailsDispatcherListener, BoxSetEntitlementDispatcherListener, FranchiseDispatcherListener, AlertDialogResultListener, DownloadPopupController.DownloadPopUpCallbackInterface {
    /**
     * Number of rows shown while collapsed; the show-more control appears only when the list holds
     * more than this, so 4 movies show it and 3 hide it.
     */
    public static final int MAX_COMPACTED_ELEMENTS = 3;
    /**
     * Argument key whose value is passed to the trailer controller as the campaign.
     */
    private static final String PARAM_CAMPAIGN = "campaign";

    private static final String PARAM_CATALOG_SECTION_TYPE = "catalogSectionType";
    private static final String PARAM_ENDPOINT = "primaryEndpoint";
    /**
     * Bundle key for the franchise self link sent to the franchise dispatcher.
     */
    private static final String PARAM_FRANCHISE_ENDPOINT = "paramFranchiseEndpoint";
    private static final String CONTEXT_MENU_TAG = "CONTEXT_MENU";

    /**
     * Collaborators are fixed at construction; the no-argument constructor fills them from the
     * module factories.
     */
    private final DrmDownloadObservable downloadObservable;
    private final RequestDispatcher<BoxSetMovieDetailsDispatcherListener> movieDetailsRequestDispatcher;
    private final RequestDispatcher<BoxSetEntitlementDispatcherListener> entitlementRequestDispatcher;
    private final RequestDispatcher<FranchiseDispatcherListener> franchiseRequestDispatcher;
    private final ErrorHandler errorHandler;
    private final EntitlementStateBuilder entitlementStateBuilder;
    private final DownloadsRepository downloadsRepository;
    private final ConnectivityChecker connectivityChecker;
    private final Toaster toaster;
    private final DialogButtonProvider<EntitlementStateVO, String> pdpContextMenuBuilder;

    /**
     * Rows handed to the adapter; the same list is cleared and refilled on every sync.
     */
    private List<Object> formattedList = new ArrayList<>();

    private SkyPreferences skyPreferences;
    /**
     * Hosting activity, cast in onViewCreated; play requests and franchise navigation go through
     * it.
     */
    private ProgrammeDetailsActivity onDetailActionListener;
    private TrailerController trailerController;
    private FranchiseContainerView franchiseContainerView;
    private RecyclerView boxSetRecyclerView;
    private BoxSetMovieAdapter adapter;
    private View showMoreContainer;

    /**
     * Position of the last selected movie, kept so onMovieDetailsLoaded can find the matching row
     * when the asynchronous details arrive.
     */
    private int viewIndex;
    /**
     * Latest franchise result; null until the franchise request finishes, or when the details
     * carry no franchise.
     */
    private FranchiseVO franchiseData;
    /**
     * Display width in pixels from onCreateView, passed to the franchise view when it lays out its
     * items.
     */
    private int width;

    /**
     * Asset id from the most recent download dialog; if a later result carries no extras, this
     * earlier id is used again.
     */
    private String lastDownloadId;

    public PDPMovieBoxSetFragment() {
        // Takes every collaborator from the module factories; the error handler's argument is
        // passed through as it stands.
        this(DrmDownloadBroadcasterModule.drmDownloadObservable(),
                DispatcherModule.boxSetMovieDetailsRequestDispatcher(),
                DispatcherModule.boxSetEntitlementRequestDispatcher(),
                DispatcherModule.franchiseRequestDispatcher(),
                ErrorHandlerModule.errorHandler(77),
                EntitlementStateBuilderModule.entitlementStateBuilder(),
                DownloadsRepositoryModule.downloadsRepository(),
                ConnectivityCheckerModule.androidConnectivityChecker(),
                ToasterModule.skyToaster(),
                DialogButtonProviderModule.pdpContextMenuBuilder(),
                SkyPreferencesModule.skyPreferences());
    }

    /**
     * Takes every collaborator directly, so a caller can supply its own implementations.
     */
    public PDPMovieBoxSetFragment(DrmDownloadObservable downloadObservable,
                                  RequestDispatcher<BoxSetMovieDetailsDispatcherListener> movieDetailsRequestDispatcher,
                                  RequestDispatcher<BoxSetEntitlementDispatcherListener> entitlementRequestDispatcher,
                                  RequestDispatcher<FranchiseDispatcherListener> franchiseRequestDispatcher,
                                  ErrorHandler errorHandler,
                                  EntitlementStateBuilder entitlementStateBuilder,
                                  DownloadsRepository downloadsRepository,
                                  ConnectivityChecker connectivityChecker,
                                  Toaster toaster,
                                  DialogButtonProvider<EntitlementStateVO, String> pdpContextMenuBuilder,
                                  SkyPreferences skyPreferences){
        this.downloadObservable = downloadObservable;
        this.movieDetailsRequestDispatcher = movieDetailsRequestDispatcher;
        this.entitlementRequestDispatcher = entitlementRequestDispatcher;
        this.franchiseRequestDispatcher = franchiseRequestDispatcher;
        this.errorHandler = errorHandler;
        this.entitlementStateBuilder = entitlementStateBuilder;
        this.downloadsRepository = downloadsRepository;
        this.connectivityChecker = connectivityChecker;
        this.toaster = toaster;
        this.pdpContextMenuBuilder = pdpContextMenuBuilder;
        this.skyPreferences = skyPreferences;
    }

    /**
     * Builds the fragment with its arguments: section type, programme endpoint, and the optional
     * initial action with the item id it targets, which checkAndExecuteAction reads once the
     * entitlement arrives.
     */
    public static PDPMovieBoxSetFragment newInstance(CatalogSectionType catalogSectionType, String programmeEndPoint, Action action, String itemAssetId) {

        PDPMovieBoxSetFragment fragment = new PDPMovieBoxSetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_CATALOG_SECTION_TYPE, catalogSectionType);
        bundle.putString(PARAM_ENDPOINT, programmeEndPoint);
        bundle.putSerializable("action", action);
        bundle.putString("itemAssetId", itemAssetId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_box_set_movie, container, false);
        // Display width is read once here and reused for the franchise layout.
        width = ViewUtils.getDisplaySize(layoutView.getContext()).x;
        // Errors handled by errorHandler show as toasts for this fragment; this runs before
        // onViewCreated dispatches the first request.
        errorHandler.initialize(this, ErrorMessageType.Toast);
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The top separator is shown only on phones.
        if (ScreenSizeModule.screenSize() != ScreenSize.PHONE) {
            View seperator = view.findViewById(R.id.top_separator);
            seperator.setVisibility(View.GONE);
        }

        // The host must be a ProgrammeDetailsActivity, or this cast throws ClassCastException.
        onDetailActionListener = (ProgrammeDetailsActivity) getActivity();

        // Both arrows are loaded once here and reused by the toggle below.
        Drawable upArrow = ContextCompat.getDrawable(view.getContext(),R.drawable.ic_linear_arrow_up_small);
        final Drawable downArrow = ContextCompat.getDrawable(view.getContext(),R.drawable.ic_linear_arrow_down_small);


        franchiseContainerView = (FranchiseContainerView) view.findViewById(R.id.franchise_container_view);
        showMoreContainer = view.findViewById(R.id.show_more_container);
        SkyTextView showMoreButton = (SkyTextView) view.findViewById(R.id.show_more_button);
        // The adapter holds the expanded state and returns it after toggling; the label and left
        // arrow follow it, giving up plus "show less" when expanded and down plus "show more" when
        // collapsed.
        showMoreButton.setOnClickListener(btn -> {
            boolean isExpanded = adapter.onShowMoreClicked();
            ((SkyTextView) btn).setText(isExpanded ? R.string.showLessMovies : R.string.showMoreMovies);
            ((SkyTextView) btn).setCompoundDrawablesWithIntrinsicBounds(isExpanded ? upArrow : downArrow, null,null, null);
        });

        // The adapter is created here, before the entitlement request whose result reaches
        // adapter.setData through the sync.
        setRecyclerView(view);

        trailerController = new TrailerController(getActivity());
        // Sends the current entitlement, which may still be null here; the result arrives in
        // onBoxSetSeasonListDispatchFinished.
        entitlementRequestDispatcher.dispatch(this, getConfiguration());
    }

    private void setRecyclerView(View view) {
        Context context = view.getContext();
        // This fragment is the adapter's row listener, so play, download, trailer, more and
        // selection taps call back here.
        adapter = new BoxSetMovieAdapter(entitlementStateBuilder, downloadsRepository, downloadObservable, this,connectivityChecker, toaster);
        boxSetRecyclerView = (RecyclerView) view.findViewById(R.id.box_set_recycler_view);
        // This layout manager turns off predictive item animations.
        boxSetRecyclerView.setLayoutManager(new NpaGridLayoutManager(context));
        // With nested scrolling off and auto-measure on, the list is measured to its content
        // inside the page layout.
        boxSetRecyclerView.setNestedScrollingEnabled(false);
        boxSetRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        boxSetRecyclerView.setAdapter(adapter);
    }

    /**
     * Requests franchise data for the current details. The bundle holds the franchise self link,
     * or the href of HypermediaLink.EMPTY when there is none, and forceRefresh chooses
     * dispatchForced over dispatch. Without a franchise it calls onFranchiseDispatchFinished(null)
     * directly, which stores null and leaves the franchise view untouched.
     */
    private void prepareDetails(boolean forceRefresh) {
        Bundle bundle = new Bundle();

        if (details.getFranchise() != null) {
            bundle.putString(PARAM_FRANCHISE_ENDPOINT, details.getFranchise().getSelfLink().or(HypermediaLink.EMPTY).getHRef());
            if (forceRefresh) {
                        franchiseRequestDispatcher.dispatchForced(this, bundle);
            } else {
                        franchiseRequestDispatcher.dispatch(this, bundle);
            }
        } else {
            onFranchiseDispatchFinished(null);
        }
    }

    @Override
    public void showDetailsFragment(AssetDetailModel assetDetailModel, Optional<UserOptionsContent> userOptionsContent, ProgrammeDetailsWrapperVO programmeDetailsWrapperVO, EntitlementVO entitlementVO, List<EntitlementType> entitlementTypes, UserSessionDto userSessionDto, FavoriteAssetDto favoriteAssetDto) {
        // The base implementation runs first, then the franchise is re-requested with a forced
        // dispatch for these details.
        super.showDetailsFragment(assetDetailModel, userOptionsContent, programmeDetailsWrapperVO, entitlementVO, entitlementTypes, userSessionDto, favoriteAssetDto);
        prepareDetails(true);
    }

    /**
     * Plays the movie at a position in the entitlement's content list. A signed-out user is sent
     * to sign-in and nothing plays. A missing entitlement, content VO, content list or asset shows
     * the generic no-entitlement error dialog instead.
     */
    @Override
    public void onPlayClicked(int position) {
        SkyAccountManager skyAccountManager = AccountManagerModule.skyAccountManager();
        if (!skyAccountManager.isSignedIn()) {
            skyAccountManager.signIn();
            return;
        }

        if (entitlement == null) {
            startActivity(NavigationController.getSkyGenericDialogIntent(getActivityOverride(), R.string.deeplinkErrorNoEntitlementPlayTitle, R.string.deeplinkErrorNoEntitlementPlayDetail, AlertType.ERROR));
            return;
        }


        AssetDetailModel movieModel = null;
        // Without a content VO, or with an empty content list, movieModel stays null and leads to
        // the error dialog below.
        if (entitlement.getContentVO() != null) {
            List<EntitlementContentVO> entitlementContentVOs = entitlement.getContentVO().getContentsVO();
            if (entitlementContentVOs != null && !entitlementContentVOs.isEmpty()) {
                movieModel = entitlementContentVOs.get(position).getAsset();
            }
        }

        // Source is "pdp" unless a campaign is set, in which case the play is tagged "deeplink".
        String source = paramCampaign == null ? "pdp" : "deeplink";
        if (movieModel == null) {
            startActivity(NavigationController.getSkyGenericDialogIntent(getActivityOverride(), R.string.deeplinkErrorNoEntitlementPlayTitle, R.string.deeplinkErrorNoEntitlementPlayDetail, AlertType.ERROR));
            return;
        }
        // The movie's id selects the item inside the box-set entitlement, and the host activity
        // takes over playback.
        AssetPlayable assetPlayable = AssetPlayable.getAssetPlayable(entitlement, assetDetailModel, endPoint, entitlementTypes, source, movieModel.getId());
        onDetailActionListener.onPlayRequested(assetPlayable);
    }

    @Override
    public void onDownloadClicked(int position) {
        // The download uses the programme endpoint from the fragment arguments together with the
        // row position.
        downloadController.startBoxSetMovieDownload(entitlement, userOptions, details, getArguments().getString(PARAM_ENDPOINT), position);
    }

    @Override
    public void onTrailerClicked(String endPoint, int position, AssetDetailModel movieModel) {
        // The campaign comes from the arguments; the endpoint and movie model come from the tapped
        // row.
        trailerController.onTrailerClicked(details, endPoint, position, getArguments().getString(PARAM_CAMPAIGN), getAnalyticsContext(),movieModel);
    }

    /**
     * Opens the context menu for one row. Its buttons come from that item's entitlement state, and
     * the intent carries index, asset id and type so the chosen button can be matched back to the
     * row in downloadPopupCallback.
     */
    @Override
    public void onMoreClicked(View caller, int position) {
        String itemAssetId = entitlement.getContentVO().getContentsVO().get(position).getAssetId();
        EntitlementStateVO entitlementStateVO = entitlementStateBuilder.getBoxsetItemState(entitlement, itemAssetId);
        ArrayList<DialogButtonVO> dialogButtons = pdpContextMenuBuilder.dialogButtonsFor(entitlementStateVO, itemAssetId);
        Intent dataIntent = new Intent();
        dataIntent.putExtra("boxSetMovieIndex", position);
        dataIntent.putExtra("assetId", itemAssetId);
        dataIntent.putExtra("assetType", AssetType.Programme);

        DownloadPopupController downloadPopupController = new DownloadPopupController(caller, getActivity(), dialogButtons, dataIntent);
        // Registering this fragment routes the chosen button to downloadPopupCallback.
        downloadPopupController.registerCallback(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the delete and download-over-3G dialogs are handled here; any other request code
        // goes to the base class.
        if (requestCode == RequestCodes.DELETE_DIALOG_REQUEST_CODE || requestCode == RequestCodes.DOWNLOAD_ON_3G_DIALOG_REQUEST_CODE) {
            if (data != null && data.getExtras() != null) {
                // Remembers the dialog's asset id; a result with no extras uses the earlier one
                // again.
                lastDownloadId = data.getExtras().get("assetId").toString();
            }
            // Finds the row whose asset id matches case-insensitively; the retry callback runs
            // onDownloadClicked again for that row.
            int index = ListHelper.indexOf(entitlement.getContentVO().getContentsVO(), item -> (item).getAssetId().equalsIgnoreCase(lastDownloadId));
            downloadController.onDownloadCallbackResult(this, resultCode, lastDownloadId, entitlementTypes, () -> onDownloadClicked(index));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before super.onDestroyView, while the list's children are still
        // attached.
        clearListeners();
        super.onDestroyView();
    }

    /**
     * Detaches download progress listeners from the rows attached to the list right now. The
     * entitlement's asset id is the key for every row. Rows not attached at this moment are not
     * visited, and nothing is removed when the entitlement is null.
     */
    private void clearListeners() {
        // Downloads
        for (int i = 0; i < boxSetRecyclerView.getChildCount(); i++) {
            View view = boxSetRecyclerView.getChildAt(i);
            if (view instanceof ExpandingMovieBoxsetDetailsView) {
                ExpandingMovieBoxsetDetailsView expandingMovieBoxsetDetailsView = (ExpandingMovieBoxsetDetailsView) view;
                if (entitlement != null) {
                    downloadObservable.removeDownloadProgressListener(entitlement.getAssetId(), expandingMovieBoxsetDetailsView);
                }
            }
        }
    }

    @Override
    public void onBoxSetMovieSelected(int movieIndex) {
        // Records the row position and requests that movie's full details from the endpoint of the
        // matching included asset, indexed inside the first included asset's own list.
        viewIndex = movieIndex;

        List<ProgrammeDetailsWrapperVO> wrapper = (List<ProgrammeDetailsWrapperVO>) details.getIncludedAssetsVO().get(0).getIncludedAssetsVO();
        ProgrammeDetailsWrapperVO seasonWrapper = wrapper.get(viewIndex);

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ENDPOINT, seasonWrapper.getCoreData().getAssetEndpoint());
        // The reply arrives in onMovieDetailsLoaded.
        movieDetailsRequestDispatcher.dispatch(PDPMovieBoxSetFragment.this, bundle);
    }

    @Override
    public void onMovieDetailsLoaded(ProgrammeDetailsWrapperVO movieDetailsWrapper) {
        // If no ViewHolderBoxSet sits at viewIndex, for example because the row has scrolled out,
        // the loaded details are dropped.
        RecyclerView.ViewHolder expandingMovieBoxsetDetailsView = boxSetRecyclerView.findViewHolderForAdapterPosition(viewIndex);
        if (expandingMovieBoxsetDetailsView instanceof BoxSetMovieAdapter.ViewHolderBoxSet) {
            ((BoxSetMovieAdapter.ViewHolderBoxSet) expandingMovieBoxsetDetailsView).updateDetails(movieDetailsWrapper);
        }
    }

    @Override
    public void onDispatchError(VolleyError error, Request<?> request) {
        // Failure path shared by all three dispatchers; the error goes to the handler as a toast
        // before choosing how to continue.
        errorHandler.handleError(error, ErrorMessageType.Toast);
        // details = null is perfect example to go back to browse
        // when the programme details request has failed - programme details view has no sense
        if (details == null) {
            getActivityOverride().finish();
        } else {
            // in other situations (ex.: entitlement failure) we will continue
            // with null data and allow user to get proper message and proceed with cta like purchase etc.
            syncWithoutEntitlement();
        }
    }

    @Override
    public void onFranchiseDispatchFinished(FranchiseVO franchise) {
        // Stores the franchise result, null included, and redraws the strip; each later sync
        // redraws it from the stored value.
        franchiseData = franchise;
        updateFranchise();
    }

    @Override
    public void onMaintenancePage(MaintenanceInfo serviceInfo) {
    }

    /**
     * Fills the franchise view from franchiseData. It does nothing before the view exists or when
     * there are no catalog items. The current programme is removed from the list in place, so
     * later calls find nothing left to remove. Details must be non-null whenever catalog items
     * exist.
     */
    private void updateFranchise(){
        if (franchiseContainerView == null) {
            return;
        }

        if (franchiseData == null || franchiseData.getCatalogItems() == null) {
            return;
        }

        // remove self from visible list
        ListIterator<ProgrammeDetailsWrapperVO> listDetails = franchiseData.getCatalogItems().listIterator();
        while (listDetails.hasNext()) {
            ProgrammeDetailsWrapperVO item = listDetails.next();
            // Items are compared by id with the current details' core id.
            if (item.getId().equals(details.getCoreData().getId())) {
                listDetails.remove();
            }
        }

        franchiseContainerView.initialize(this, franchiseData.getFranchise(), franchiseData);
        franchiseContainerView.setData(width, franchiseData.getCatalogItems(), franchiseData);
    }

    // syncs page data with the current details; the entitlement may still be null here
    private synchronized void syncWithoutEntitlement() {
        // Clearing first stops repeated syncs from stacking duplicate rows.
        formattedList.clear();

        updateFranchise();

        // Rows are built only once the list exists and details have arrived; otherwise only the
        // franchise and the body size are refreshed.
        if (boxSetRecyclerView != null && details != null) {
            // Rows come from the first included asset's included assets; when that list is null,
            // the adapter gets an empty row list.
            if (!details.getIncludedAssets().isEmpty() && details.getIncludedAssets().get(0).getIncludedAssets() != null) {
                formattedList.addAll(details.getIncludedAssets().get(0).getIncludedAssets());
            }

            // The adapter receives the details and the entitlement, which may be null, before it
            // receives the row list.
            adapter.initDataContent(details, entitlement);
            adapter.setData(formattedList, this);
            boxSetRecyclerView.startAnimation(AnimationModule.movieBoxSetRevealContent());

            // if there are more than MAX_COMPACTED_ELEMENTS elements then enable "show more" button
            if (formattedList.size() > MAX_COMPACTED_ELEMENTS) {
                showMoreContainer.setVisibility(View.VISIBLE);
            } else {
                showMoreContainer.setVisibility(View.GONE);
            }
        }

        // Body size is recalculated on every sync, even when no rows were built.
        updateBodySize();
    }

    // will be used when entitlement is loaded
    private void syncWithEntitlement() {
        // Trims the current programme from the franchise list only when details, entitlement and
        // franchise items all exist; the sync below repeats the trim through updateFranchise,
        // which finds nothing left to remove.
        if (details != null && entitlement != null) {
            if (franchiseData != null && franchiseData.getCatalogItems() != null) {
                // remove self from visible list
                ListIterator<ProgrammeDetailsWrapperVO> listDetails = franchiseData.getCatalogItems().listIterator();
                while (listDetails.hasNext()) {
                    ProgrammeDetailsWrapperVO item = listDetails.next();
                    if (item.getId().equals(details.getCoreData().getId())) {
                        listDetails.remove();
                    }
                }
            }
        }

        // simple sync which will prepare list
        // with content elements based on content vo included into programme details wrapper
        syncWithoutEntitlement();
    }

    /**
     * Request configuration for the entitlement dispatcher, holding the entitlement present at
     * call time, null included, under "entitlement".
     */
    private Bundle getConfiguration() {
        Bundle configuration = new Bundle();
        configuration.putParcelable("entitlement", entitlement);
        return configuration;
    }


    @Override
    public void onBoxSetSeasonListDispatchFinished(EntitlementVO entitlementVO) {
        // The entitlement is stored first because both the sync and the initial action read it.
        entitlement = entitlementVO;
        syncWithEntitlement();
        checkAndExecuteAction();
    }

    /**
     * Runs the initial action from the arguments. clearInitialAction is called before any check,
     * so an early return does not skip it. The item id is matched case-insensitively against the
     * included assets' core ids; PLAY with the second movie's id gives index 1 and calls
     * onPlayClicked(1). Play and download then read that index from the entitlement's content
     * list, so both lists must share the same order.
     */
    private void checkAndExecuteAction() {
        Action initialAction = getInitialAction();
        String itemAssetId = getArguments().getString("itemAssetId");
        String campaign = getArguments().getString(PARAM_CAMPAIGN);
        clearInitialAction();

        if (initialAction == null || Strings.isNullOrEmpty(itemAssetId)) {
            return;
        }

        List<ProgrammeDetailsWrapperVO> wrapper = (List<ProgrammeDetailsWrapperVO>) details.getIncludedAssetsVO().get(0).getIncludedAssetsVO();

        int index = ListHelper.indexOf(wrapper, item-> item.getCoreData().getId().equalsIgnoreCase(itemAssetId));
        // An item id that is not in the set ends here with no action.
        if (index < 0) {
            return;
        }

        switch (initialAction) {
            case PLAY: onPlayClicked(index);
                break;
            case START_DOWNLOAD: onDownloadClicked(index);
                break;
            // Trailers use the matched item's own trailer endpoint and the campaign argument.
            case PLAY_TRAILER:
                ProgrammeDetailsWrapperVO movieModel = wrapper.get(index);
                trailerController.onTrailerClicked(details, movieModel.getCoreData().getTrailerEndpoint(), index, campaign, getAnalyticsContext(),movieModel);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFranchiseItemClicked(FranchiseVO data) {
        // The host activity opens the tapped franchise using its self href.
        onDetailActionListener.onOpenFranchise(data.getSelfHref());
    }

    @Override
    public void downloadPopupCallback(DialogButtonVO dialogButtonVO, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            lastDownloadId = intent.getExtras().get("assetId").toString();
        }
        int index = ListHelper.indexOf(entitlement.getContentVO().getContentsVO(), item -> (item).getAssetId().equalsIgnoreCase(lastDownloadId));

        downloadController.onDownloadCallbackResult(this, dialogButtonVO.getResultCode(), lastDownloadId, entitlementTypes, () -> onDownloadClicked(index));
    }

    /**
     * Linear layout manager for the box-set list; its only change is turning off predictive item
     * animations.
     */
    private static class NpaGridLayoutManager extends LinearLayoutManager {

        public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public NpaGridLayoutManager(Context context){
            super(context);
        }

        public NpaGridLayoutManager(Context context, int orientation, boolean reverseLayout){
            super(context, orientation, reverseLayout);
        }

        /**
         * Disable predictive animations.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

    }


}
