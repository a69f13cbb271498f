/*
 * Shows the episodes of one box set season in a RecyclerView, with a show-more toggle, a franchise
 * strip and a product page footer. The arguments Bundle is the shared state: the factory methods
 * fill it, the update methods overwrite its entries, and the season dispatcher reads it to fetch
 * details, answering through onBoxSetSeasonDispatchFinished, which stores the programme details
 * and the season entitlement and rebuilds the list. Episode taps turn an item index into asset ids
 * taken from the season entitlement and hand them to the listener set through setBoxSetListener.
 * Download results, from dialogs or the options popup, go through DownloadController with a retry
 * that repeats the download tap. The view must be created before updateAdapter or the update
 * methods run, since they use the adapter and views bound in onViewCreated.
 */
package com.welravel.skystore.presentation.pdp.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.welravel.skystore.core.controller.RateAppController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.fragment.CompatibleDevicesDialogFragment;
import com.welravel.skystore.core.controller.fragment.SavedInstanceFragment;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.dialogbutton.DialogButtonProvider;
import com.welravel.skystore.core.model.dispatcher.RequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetSeasonDetailsDispatcherListener;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.controller.RateAppControllerModule;
import com.welravel.skystore.core.module.model.DialogButtonProviderModule;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.widget.FranchiseContainerView;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.presentation.pdp.adapters.BoxSetTVAdapter;
import com.welravel.skystore.presentation.pdp.controllers.DownloadController;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetSeasonDetailsActionListener;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetSeasonListActionListener;
import com.welravel.skystore.presentation.pdp.listeners.OnCompatibleDevice;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;
import com.welravel.skystore.presentation.pdp.listeners.OnPdpDetailsActionListener;
import com.welravel.skystore.presentation.pdp.views.PDPFooterView;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own dispatcher listener, adapter action listener, footer compatible-device listener
 * and download popup callback. A successful dispatch is also forwarded to the optional
 * requestListener.
 */
public class BoxSetSeasonDetailsFragment extends SavedInstanceFragment implements OnBoxSetSeasonDetailsActionListener,
        AlertDialogResultListener, BoxSetSeasonDetailsDispatcherListener, OnCompatibleDevice, DownloadPopupController.DownloadPopUpCallbackInterface {

    /**
     * Keys into the arguments Bundle; the season number stored under PARAM_SEASON_NUMBER is used
     * as a list index in updateSeasonEntitlement.
     */
    public final static String PARAM_OFFERS = "offers";
    public final static String PARAM_PREFETCH_DATA = "prefetchData";
    public final static String PARAM_PREFETCH_ENTITLEMENT = "prefetchEntitlements";
    public final static String PARAM_ENDPOINT = "primaryEndpoint";
    public final static String PARAM_PREFETCH_FRANCHISE = "prefetchFranchise";
    public final static String PARAM_SEASON_NUMBER = "lastPlayedSeasonNumber";
    public final static String PARAM_ENTITLEMENTS_TYPES_LEGACY = "entitlementsTypesLegacy";
    private static final String PARAM_USER_OPTIONS = "userOptionsParam";
    private static final String PARAM_ASSET_DETAIL_MODEL = "assetDetailModel";

    /**
     * The show-more control appears only when the season has more than this many included assets:
     * 4 assets show it, 3 hide it.
     */
    public static final int MAX_COMPACTED_ELEMENTS = 3;
    private static final String CONTEXT_MENU_TAG = "CONTEXT_MENU";

    /**
     * Handed to the adapter and reused: updateAdapter clears and refills it, and setRecyclerView
     * checks whether it is empty.
     */
    private List<Object> formattedList = new ArrayList<>();
    private RecyclerView recyclerView;
    private BoxSetTVAdapter adapter;
    private EntitlementVO entitlement;
    private ProgrammeDetailsWrapperVO details;
    private DownloadController downloadController;
    /**
     * Kept across results, so a result without an assetId extra reuses the id from the previous
     * one.
     */
    private String lastDownloadId;
    /**
     * Entitlement of the selected season; its contents list is indexed by the adapter's item
     * numbers for play, download and options.
     */
    private EntitlementContentVO seasonEntitlement;
    private OnDetailActionListener onDetailActionListener;
    private OnBoxSetSeasonListActionListener boxsetListener;
    private View showMoreContainer;
    private FranchiseVO franchiseData;
    private FranchiseContainerView franchiseContainerView;
    /**
     * Display width in pixels, read in onCreateView and passed to the franchise strip.
     */
    private int width;
    private SkyPreferences skyPreferences;
    private final DrmDownloadObservable downloadObservable;
    private final RequestDispatcher<BoxSetSeasonDetailsDispatcherListener> seasonDetailsDispatcher;
    /**
     * Null when the fragment is built with the no-argument constructor; checked before forwarding
     * results.
     */
    private BoxSetSeasonDetailsDispatcherListener requestListener;
    private final OnPdpDetailsActionListener onPdpDetailsActionListener;
    private List<OfferModel> availableOffers;
    private final ErrorHandler errorHandler;
    private final RateAppController rateAppController;
    private final EntitlementStateBuilder entitlementStateBuilder;
    private final DialogButtonProvider<EntitlementStateVO, String> pdpContextMenuBuilder;

    /**
     * Android recreates fragments through this constructor, so the request listener and product
     * page listener are null on that path.
     */
    public BoxSetSeasonDetailsFragment() {
        this(DrmDownloadBroadcasterModule.drmDownloadObservable(), DispatcherModule.boxSetSeasonDetailsRequestDispatcher(), null, ErrorHandlerModule.errorHandler(55), RateAppControllerModule.skyRateAppController(), SkyPreferencesModule.skyPreferences(), null, EntitlementStateBuilderModule.entitlementStateBuilder(), DialogButtonProviderModule.pdpContextMenuBuilder());
    }

    public BoxSetSeasonDetailsFragment(BoxSetSeasonDetailsDispatcherListener requestListener, OnPdpDetailsActionListener onPdpDetailsActionListener) {
        this(DrmDownloadBroadcasterModule.drmDownloadObservable(), DispatcherModule.boxSetSeasonDetailsRequestDispatcher(), requestListener, ErrorHandlerModule.errorHandler(55), RateAppControllerModule.skyRateAppController(), SkyPreferencesModule.skyPreferences(), onPdpDetailsActionListener, EntitlementStateBuilderModule.entitlementStateBuilder(), DialogButtonProviderModule.pdpContextMenuBuilder());
    }

    /**
     * Takes every collaborator explicitly; the two shorter constructors pass the module defaults
     * here.
     */
    public BoxSetSeasonDetailsFragment(DrmDownloadObservable downloadObservable, RequestDispatcher<BoxSetSeasonDetailsDispatcherListener> seasonDetailsDispatcher, BoxSetSeasonDetailsDispatcherListener requestListener, ErrorHandler errorHandler, RateAppController rateAppController, SkyPreferences skyPreferences, OnPdpDetailsActionListener onPdpDetailsActionListener, EntitlementStateBuilder entitlementStateBuilder, DialogButtonProvider<EntitlementStateVO, String> pdpContextMenuBuilder) {
        this.downloadObservable = downloadObservable;
        this.seasonDetailsDispatcher = seasonDetailsDispatcher;
        this.requestListener = requestListener;
        this.errorHandler = errorHandler;
        this.rateAppController = rateAppController;
        this.skyPreferences = skyPreferences;
        this.onPdpDetailsActionListener = onPdpDetailsActionListener;
        this.entitlementStateBuilder = entitlementStateBuilder;
        this.pdpContextMenuBuilder = pdpContextMenuBuilder;
    }

    /**
     * Creates a fragment instance from an endpoint and prefetched entitlement data.
     */
    public static Fragment newInstance(BoxSetSeasonDetailsDispatcherListener requestListener, String primaryEndpoint,
                                       EntitlementVO prefetchEntitlements, FranchiseVO prefetchFranchise, int lastPlayedSeasonNumber,
                                       List<OfferModel> availableOffers, OnPdpDetailsActionListener onPdpDetailsActionListener, List<EntitlementType> entitlementTypesLegacy,
                                       Optional<UserOptionsContent> userOptions, final AssetDetailModel parcelable) {

        // The endpoint variant: the dispatcher later fetches details from PARAM_ENDPOINT.
        // availableOffers must not be null, since addAll throws on null, and userOptions must be a
        // non-null Optional.
        Fragment fragment = new BoxSetSeasonDetailsFragment(requestListener, onPdpDetailsActionListener);

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ENDPOINT, primaryEndpoint);
        bundle.putParcelable(PARAM_PREFETCH_ENTITLEMENT, prefetchEntitlements);
        bundle.putParcelable(PARAM_PREFETCH_FRANCHISE, prefetchFranchise);
        // Entitlement types are stored as strings and rebuilt with getListFromStrings when a
        // download result is handled.
        bundle.putStringArrayList(PARAM_ENTITLEMENTS_TYPES_LEGACY, EntitlementType.getOrdinals(entitlementTypesLegacy));
        bundle.putParcelable(PARAM_USER_OPTIONS, userOptions.orNull());
        bundle.putParcelable(PARAM_ASSET_DETAIL_MODEL, parcelable);

        // Offers are copied into an ArrayList because putParcelableArrayList requires that type.
        ArrayList<OfferModel> offers = new ArrayList<>();
        offers.addAll(availableOffers);
        bundle.putParcelableArrayList(PARAM_OFFERS, offers);

        bundle.putInt(PARAM_SEASON_NUMBER, lastPlayedSeasonNumber);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The prefetched-data variant stores ready programme details instead of an endpoint. A null
     * entitlementTypesLegacy is stored as null rather than converted.
     */
    public static Fragment newInstance(BoxSetSeasonDetailsDispatcherListener requestListener, ProgrammeDetailsWrapperVO prefetchData, EntitlementVO prefetchEntitlements, FranchiseVO prefetchFranchise, int lastPlayedSeasonNumber, List<OfferModel> availableOffers, OnPdpDetailsActionListener onPdpDetailsActionListener,
                                       List<EntitlementType> entitlementTypesLegacy,
                                       Optional<UserOptionsContent> userOptions,
                                       final AssetDetailModel parcelable) {

        Fragment fragment = new BoxSetSeasonDetailsFragment(requestListener, onPdpDetailsActionListener);

        Bundle bundle = new Bundle();

        bundle.putParcelable(PARAM_PREFETCH_DATA, prefetchData);
        bundle.putParcelable(PARAM_PREFETCH_ENTITLEMENT, prefetchEntitlements);
        bundle.putParcelable(PARAM_PREFETCH_FRANCHISE, prefetchFranchise);
        bundle.putStringArrayList(PARAM_ENTITLEMENTS_TYPES_LEGACY, entitlementTypesLegacy != null ? EntitlementType.getOrdinals(entitlementTypesLegacy) : null);
        bundle.putParcelable(PARAM_USER_OPTIONS, userOptions.orNull());
        bundle.putParcelable(PARAM_ASSET_DETAIL_MODEL, parcelable);

        ArrayList<OfferModel> offers = new ArrayList<>();
        offers.addAll(availableOffers);
        bundle.putParcelableArrayList(PARAM_OFFERS, offers);

        bundle.putInt(PARAM_SEASON_NUMBER, lastPlayedSeasonNumber);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Updates fragment with new data endpoint, request and selected season number.
     * Updated data will be received in {@link #onBoxSetSeasonDispatchFinished(ProgrammeDetailsWrapperVO, EntitlementContentVO)}.
     */
    public void update(String primaryEndpoint, EntitlementVO prefetchEntitlements, FranchiseVO prefetchFranchise, int lastPlayedSeasonNumber, Optional<UserOptionsContent> userOptions) {
        // Only the entitlement and franchise fields change now; details and the season entitlement
        // stay as they are until the dispatch result arrives.
        entitlement = prefetchEntitlements;
        franchiseData = prefetchFranchise;
        Bundle params = getArguments();
        params.putString(PARAM_ENDPOINT, primaryEndpoint);
        params.putParcelable(PARAM_PREFETCH_ENTITLEMENT, prefetchEntitlements);
        params.putParcelable(PARAM_PREFETCH_FRANCHISE, prefetchFranchise);
        params.putInt(PARAM_SEASON_NUMBER, lastPlayedSeasonNumber);
        params.putParcelable(PARAM_USER_OPTIONS, userOptions.orNull());
        // The dispatcher reads the Bundle just rewritten above, so the new endpoint and season
        // number drive the request.
        seasonDetailsDispatcher.dispatch(this, getArguments());
    }

    /**
     * Updates fragment with prefetched programme details, refreshes the adapter and dispatches the season request.
     */
    public void update(ProgrammeDetailsWrapperVO prefetchData, EntitlementVO prefetchEntitlements, FranchiseVO prefetchFranchise,  int lastPlayedSeasonNumber, Optional<UserOptionsContent> userOptions) {
        // Prefetched details are shown at once through updateAdapter, then refreshed when the
        // dispatch completes.
        details = prefetchData;
        entitlement = prefetchEntitlements;
        franchiseData = prefetchFranchise;

        Bundle params = getArguments();
        // The endpoint comes from the prefetched core data, so later dispatches and refreshes ask
        // for the same asset.
        params.putString(PARAM_ENDPOINT, prefetchData.getCoreData().getAssetEndpoint());
        params.putParcelable(PARAM_PREFETCH_ENTITLEMENT, prefetchEntitlements);
        params.putParcelable(PARAM_PREFETCH_FRANCHISE, prefetchFranchise);

        params.putInt(PARAM_SEASON_NUMBER, lastPlayedSeasonNumber);
        params.putParcelable(PARAM_USER_OPTIONS, userOptions.orNull());

        updateAdapter();
        seasonDetailsDispatcher.dispatch(this, getArguments());
    }

    /**
     * Updates fragment with new franchise data.
     * Updated data will be shown immediately.
     */
    public void updateFranchise(FranchiseVO prefetchFranchise) {
        // Franchise data changes take effect without a new request; the Bundle copy keeps it for a
        // recreated view.
        franchiseData = prefetchFranchise;
        getArguments().putParcelable(PARAM_PREFETCH_FRANCHISE, prefetchFranchise);
        updateAdapter();
    }

    /**
     * Updates box set entitlement data and the entitlement of the selected season.
     */
    public void updateSeasonEntitlement(EntitlementVO prefetchEntitlements) {
        Bundle params = getArguments();
        params.putParcelable(PARAM_PREFETCH_ENTITLEMENT, prefetchEntitlements);
        entitlement = prefetchEntitlements;
        // The stored season number is used directly as an index into the box set's content list: a
        // value of 2 picks the third season. A value outside the list throws
        // IndexOutOfBoundsException.
        seasonEntitlement = prefetchEntitlements.getContentVO().getContentsVO().get(params.getInt(PARAM_SEASON_NUMBER));
    }

    /**
     * Adjust adapter and inflate all data from request to proper views inside adapter.
     */
    public void updateAdapter() {
        // The adapter receives the current details and entitlements, any of which may still be
        // null before the first dispatch.
        adapter.initDataContent(details, seasonEntitlement, entitlement);
        formattedList.clear();

        // With no details the list stays empty and the show-more control keeps its previous
        // visibility.
        if (details != null) {
            formattedList.addAll(details.getIncludedAssetsVO());

            // Five included assets exceed the limit of 3, so the control is shown; the adapter
            // decides how many rows appear while collapsed.
            if (details.getIncludedAssetsVO().size() > (MAX_COMPACTED_ELEMENTS)) {
                showMoreContainer.setVisibility(View.VISIBLE);
            } else
                showMoreContainer.setVisibility(View.GONE);
        }

        adapter.setData(formattedList);

        // The franchise strip is filled only when data exists; otherwise it keeps its current
        // content.
        if (franchiseData != null) {
            franchiseContainerView.initialize(this, franchiseData.getFranchise(), franchiseData);
            franchiseContainerView.setData(width, franchiseData.getCatalogItems(), franchiseData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_box_set_season_details, container, false);
        // Franchise data is restored from the arguments so a recreated view shows the strip before
        // any update call.
        franchiseData = getArguments().getParcelable(PARAM_PREFETCH_FRANCHISE);

        final Point point = ViewUtils.getDisplaySize(contentView.getContext());
        width = point.x;

        // Errors start as toasts; the first successful dispatch switches them to popups.
        errorHandler.initialize(this, ErrorMessageType.Toast);
        // getActivityOverride is called here, during view creation, while the fragment is
        // attached.
        rateAppController.initialize(getActivityOverride());

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Offers must be read before setFooter below, which passes them to the footer.
        availableOffers = getArguments().getParcelableArrayList(PARAM_OFFERS);
        final Drawable arrowUpDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_linear_arrow_up_small);
        final Drawable arrowDownDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_linear_arrow_down_small);
        // These views must be bound before setRecyclerView, whose updateAdapter call uses both.
        showMoreContainer = view.findViewById(R.id.show_more_container);
        franchiseContainerView = (FranchiseContainerView) view.findViewById(R.id.franchise_container_view);

        final SkyTextView showMoreButton = (SkyTextView) view.findViewById(R.id.show_more_button);
        // The adapter flips its expanded state and returns the new value; the label and arrow
        // follow it, showing "less" with an up arrow when expanded.
        showMoreButton.setOnClickListener(view1 -> {
            final boolean isExpanded = adapter.onShowMoreClicked();
            showMoreButton.setText(isExpanded ? R.string.showLessEpisodes : R.string.showMoreEpisodes);
            showMoreButton.setCompoundDrawablesWithIntrinsicBounds(isExpanded ? arrowUpDrawable : arrowDownDrawable, null, null, null);
        });

        // The recycler is set up before the footer; both need the views and offers bound above.
        setRecyclerView(view);
        setFooter(view);

        // The cast requires the host to be a ProgrammeDetailsActivity; any other host throws
        // ClassCastException.
        this.onDetailActionListener = (ProgrammeDetailsActivity) getActivity();
        this.downloadController = new DownloadController(getActivity(), getAnalyticsContext());

        // Starts the first fetch with the arguments; the result arrives in
        // onBoxSetSeasonDispatchFinished or onDispatchError.
        seasonDetailsDispatcher.dispatch(this, getArguments());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delete and mobile-data download dialogs share one path; every other request code goes to
        // the superclass.
        switch (requestCode) {
            case RequestCodes.DELETE_DIALOG_REQUEST_CODE:
            case RequestCodes.DOWNLOAD_ON_3G_DIALOG_REQUEST_CODE:
                // Without extras, lastDownloadId keeps its previous value and that asset is used.
                if (data != null && data.getExtras() != null) {
                    lastDownloadId = data.getExtras().get("assetId").toString();
                }
                // The position is found in the selected season's content list, matching asset
                // ids without regard to case. It is computed now, so the deferred retry uses this
                // index even if the entitlement changes later.
                int episodeNumber = ListHelper.indexOf(seasonEntitlement.getContentsVO(),
                        element -> element.getAssetId().equalsIgnoreCase(lastDownloadId));
                // Legacy types are rebuilt from the strings stored by newInstance.
                List<EntitlementType> legacyTypes = EntitlementType.getListFromStrings(getArguments().getStringArrayList(PARAM_ENTITLEMENTS_TYPES_LEGACY));
                // The retry lambda repeats the download tap for the same episode index, going
                // through boxsetListener again.
                downloadController.onDownloadCallbackResult(BoxSetSeasonDetailsFragment.this, resultCode, lastDownloadId, legacyTypes,
                        () -> onEpisodeDownloadClicked(episodeNumber));
                // Returns so the superclass does not also handle these codes.
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setRecyclerView(View view) {
        Context context = view.getContext();
        adapter = new BoxSetTVAdapter(this, downloadObservable, skyPreferences);
        recyclerView = (RecyclerView) view.findViewById(R.id.container_episode_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        // Nested scrolling is disabled and auto-measure lets the list measure its rows itself.
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        recyclerView.setAdapter(adapter);

        // On a first view the list is empty, so any details set earlier by update are shown at
        // once; on a fresh fragment details are null and rows appear only after the dispatch.
        if (formattedList.isEmpty()) {
            adapter.initDataContent(details, seasonEntitlement, entitlement);
            recyclerView.setVisibility(View.VISIBLE);
            updateAdapter();
        }
    }

    private void setFooter(View view) {
        final PDPFooterView container = (PDPFooterView) view.findViewById(R.id.pdp_footer);
        container.setOnCompatibleDeviceListener(BoxSetSeasonDetailsFragment.this);

        // Footer data comes from the arguments; a missing user options entry is passed on as an
        // absent Optional.
        AssetDetailModel assetDetailModel = getArguments().getParcelable(PARAM_ASSET_DETAIL_MODEL);
        UserOptionsContent userOptions = getArguments().getParcelable(PARAM_USER_OPTIONS);
        container.setData(assetDetailModel, Optional.fromNullable(userOptions), availableOffers);
    }

    //DISPATCHER LISTENER
    @Override
    public void onDispatchError(VolleyError error, Request<?> request) {
        // Shown as a toast before the first success and as a popup after it, following the mode
        // set by initialize.
        errorHandler.handleError(error, ErrorMessageType.Toast);
    }

    @Override
    public void onBoxSetSeasonDispatchFinished(ProgrammeDetailsWrapperVO programmeDetailsWrapperVO, EntitlementContentVO selectedSeasonEntitlement) {
        details = programmeDetailsWrapperVO;
        seasonEntitlement = selectedSeasonEntitlement;
        // The box set entitlement is reread from the arguments, so the latest value from update or
        // updateSeasonEntitlement wins.
        entitlement = getBoxSetEntitlement();

        // updateAdapter below passes the same values again and then rebuilds the row list.
        adapter.initDataContent(programmeDetailsWrapperVO, selectedSeasonEntitlement, entitlement);
        updateAdapter();

        recyclerView.setVisibility(View.VISIBLE);
        // After a success, later errors appear as popups instead of toasts.
        errorHandler.initialize(this, ErrorMessageType.Popup);

        // The outer listener sees the result only after this fragment has rendered it.
        if (requestListener != null)
            requestListener.onBoxSetSeasonDispatchFinished(programmeDetailsWrapperVO, selectedSeasonEntitlement);
    }

    @Override
    public void onEpisodePlayClicked(int itemNumber) {
        // itemNumber is a position in the season's content list; the pair of season and episode
        // ids goes to the box set listener.
        final String seasonAssetId = seasonEntitlement.getAssetId();
        final String episodeAssetId = getEpisodeEntitlement(itemNumber).getAssetId();

        this.boxsetListener.playEpisode(seasonAssetId, episodeAssetId);
    }

    @Override
    public void onEpisodeDownloadClicked(int itemNumber) {
        final String seasonAssetId = seasonEntitlement.getAssetId();
        final String episodeAssetId = getEpisodeEntitlement(itemNumber).getAssetId();

        this.boxsetListener.downloadEpisode(seasonAssetId, episodeAssetId);
    }

    @Override
    public void onEpisodeOptionsClicked(final View view, final int itemNumber) {
        // The menu state is built from the whole box set entitlement for this episode. The intent
        // carries the asset id and type back to downloadPopupCallback, which is registered below.
        EntitlementContentVO content = seasonEntitlement.getContentsVO().get(itemNumber);
        String episodeId = content.getAssetId();
        final EntitlementStateVO buttonState = entitlementStateBuilder.getBoxsetItemState(entitlement, episodeId);
        final ArrayList<DialogButtonVO> dialogButtons = pdpContextMenuBuilder.dialogButtonsFor(buttonState, episodeId);

        Intent resultCallback = new Intent();
        resultCallback.putExtra("assetId", episodeId);
        resultCallback.putExtra("assetType", AssetType.Episode);

        DownloadPopupController downloadPopupController = new DownloadPopupController(view, getActivity(),dialogButtons, resultCallback);
        downloadPopupController.registerCallback(this);
    }

    @Override
    public void onFranchiseItemClicked(FranchiseVO item) {
        // Null franchise items are ignored.
        if (item != null) {
            onDetailActionListener.onOpenFranchise(item.getSelfHref());
        }
    }

    private EntitlementVO getBoxSetEntitlement() {
        return getArguments().getParcelable(PARAM_PREFETCH_ENTITLEMENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending season requests are cancelled so no result reaches this fragment after its views
        // are gone.
        seasonDetailsDispatcher.cancelAll();
    }

    private EntitlementContentVO getEpisodeEntitlement(int itemNumber) {
        return seasonEntitlement.getContentsVO().get(itemNumber);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToPosition(int position) {
        recyclerView.getLayoutManager().scrollToPosition(position);
    }

    public void update(AssetPlayable assetPlayable) {
        // Episode item numbers start at 1 while adapter positions start at 0: episode 3 refreshes
        // position 2, and 0 or below refreshes nothing.
        if (assetPlayable.getEpisodeItemNumber() > 0) {
            adapter.notifyItemChanged(assetPlayable.getEpisodeItemNumber() - 1);
        }
    }

    public void refresh() {
        // Uses dispatchForced instead of dispatch, with the current arguments.
        seasonDetailsDispatcher.dispatchForced(this, getArguments());
    }

    public void setBoxSetListener(OnBoxSetSeasonListActionListener listener) {
        boxsetListener = listener;
    }

    @Override
    public synchronized void clickCompatibleDevices() {
        FragmentManager fm = getFragmentManagerOverride();
        Fragment attached = fm.findFragmentByTag(CompatibleDevicesDialogFragment.TAG);

        if (attached == null) {
            CompatibleDevicesDialogFragment.newInstance().show(fm, CompatibleDevicesDialogFragment.TAG);
        }
    }

    @Override
    public void downloadPopupCallback(DialogButtonVO dialogButton, Intent data) {
        // Follows the same path as the dialog result in onActivityResult, but takes the result
        // code from the chosen button.
        if (data != null && data.getExtras() != null) {
            lastDownloadId = data.getExtras().get("assetId").toString();
        }

        // The index is found now by matching asset ids without regard to case, so the retry
        // targets this episode position.
        int episodeNumber = ListHelper.indexOf(seasonEntitlement.getContentsVO(),
                element -> element.getAssetId().equalsIgnoreCase(lastDownloadId));
        List<EntitlementType> legacyTypes = EntitlementType.getListFromStrings(getArguments().getStringArrayList(PARAM_ENTITLEMENTS_TYPES_LEGACY));
        downloadController.onDownloadCallbackResult(BoxSetSeasonDetailsFragment.this, dialogButton.getResultCode(), lastDownloadId, legacyTypes,
                () -> onEpisodeDownloadClicked(episodeNumber));
    }
}
