/*
 * Shows a TV box set's product detail page: a season indicator, episode playback and download, and
 * other box sets from the same franchise. On each start it fetches the user's entitlement for the
 * box set and the franchise list, using cached results where it can. refresh fetches both again
 * with forced requests. The dispatcher callbacks store their results in fields shared with the
 * base class and push them to the indicator. Season results that arrive later are merged into
 * details and entitlement only where a season is still empty. A deep-link PLAY or START_DOWNLOAD
 * action stays pending until both the season's episodes and its entitlement are loaded. Until then
 * checkAndExecuteAction only selects that season and waits for the next season result.
 */
package com.welravel.skystore.presentation.pdp.fragments;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.model.dispatcher.RequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetEntitlementDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetSeasonDetailsDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.FranchiseDispatcherListener;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.view.indicator.IndicatorModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.pdp.listeners.OnBoxSetSeasonListActionListener;
import com.welravel.skystore.presentation.pdp.listeners.PDPBoxSetSeasonsIndicator;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.List;
import java.util.ListIterator;

public class PDPTVBoxSetFragment extends BasePDPBodyFragment implements OnBoxSetSeasonListActionListener,
        BoxSetEntitlementDispatcherListener, FranchiseDispatcherListener, BoxSetSeasonDetailsDispatcherListener {

    /**
     * The box-set endpoint key is read back in downloadEpisode. The franchise key is used only
     * inside the franchise request bundle, never as a fragment argument.
     */
    private static final String PARAM_BOXSET_ENDPOINT = "boxsetEndpoint";
    private static final String PARAM_CATALOG_SECTION_TYPE = "catalogSectionType";
    private static final String PARAM_FRANCHISE_ENDPOINT = "paramFranchiseEndpoint";

    /**
     * Drives the season tabs and episode lists. onCreateView gives it this fragment as listener,
     * and onDestroyView removes it again.
     */
    private final PDPBoxSetSeasonsIndicator indicator;
    /**
     * The last franchise shown, already stripped of this box set; it is compared with each new
     * result to skip repeat updates.
     */
    private FranchiseVO franchiseData;
    /**
     * Declared here as well as inherited; setState fills both, and this class's own reads use this
     * one.
     */
    private Optional<UserOptionsContent> userOptions;
    private final RequestDispatcher<BoxSetEntitlementDispatcherListener> seasonListDispatcher;
    private final RequestDispatcher<FranchiseDispatcherListener> franchiseRequestDispatcher;


    /**
     * The default constructor takes its collaborators from the module factories, while the second
     * constructor accepts them as parameters.
     */
    public PDPTVBoxSetFragment() {
        this(IndicatorModule.boxSetSeasonListIndicator(),
                DispatcherModule.boxSetSeasonListRequestDispatcher(),
                DispatcherModule.franchiseRequestDispatcher()
        );
    }

    public PDPTVBoxSetFragment(PDPBoxSetSeasonsIndicator indicator,
                               RequestDispatcher<BoxSetEntitlementDispatcherListener> seasonListDispatcher,
                               RequestDispatcher<FranchiseDispatcherListener> franchiseRequestDispatcher) {
        this.indicator = indicator;
        this.seasonListDispatcher = seasonListDispatcher;
        this.franchiseRequestDispatcher = franchiseRequestDispatcher;
    }

    /**
     * seasonAssetId and itemAssetId name the episode that a PLAY or START_DOWNLOAD action targets.
     */
    public static PDPTVBoxSetFragment newInstance(CatalogSectionType catalogSectionType,
                                                  String primaryEndpoint,
                                                  Action action,
                                                  String seasonAssetId,
                                                  String itemAssetId) {

        final PDPTVBoxSetFragment boxSetFragment = new PDPTVBoxSetFragment();
        final Bundle args = new Bundle();
        args.putString(PARAM_BOXSET_ENDPOINT, primaryEndpoint);
        args.putSerializable(PARAM_CATALOG_SECTION_TYPE, catalogSectionType);
        args.putSerializable("action", action);
        args.putString("seasonAssetId", seasonAssetId);
        args.putString("itemAssetId", itemAssetId);
        boxSetFragment.setArguments(args);
        return boxSetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View pdpSeasonListView = inflater.inflate(R.layout.fragment_box_set_season, container, false);

        // The same fragment is passed for each of the three listener roles the indicator takes.
        indicator.initialize(pdpSeasonListView, this, this, this);

        return pdpSeasonListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The scroll view belongs to the activity's layout, not this fragment's. It is stretched
        // to full height and made to fill its viewport so the season list can use the whole
        // screen.
        NestedScrollView seasonScroll = (NestedScrollView) getActivityOverride().findViewById(R.id.pdp_scroll);
        seasonScroll.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        seasonScroll.setFillViewport(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Non-forced requests may be answered from cached results; refresh uses the forced
        // versions.
        seasonListDispatcher.dispatch(PDPTVBoxSetFragment.this, getConfiguration());
        prepareDetails(false);
    }

    @Override
    public void onDestroyView() {
        // Listeners are cleared before the view goes, so the indicator no longer calls into a
        // destroyed view.
        indicator.clearListeners();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A null data intent skips both refreshes.
        if (data != null) {
            // Result code 3 with a "playableAsset" extra: the indicator switches to the played
            // episode's season, scrolls to it and marks the playables.
            if (resultCode == 3 && data.hasExtra("playableAsset")) {
                AssetPlayable playable = data.getParcelableExtra("playableAsset");
                List<AssetPlayable> assetPlayables = playable.collectPreviousAssetPlayables();
                int seasonTabIndex = indicator.setAssetPlayableSeasonTab(details, playable.getAssetId());
                // The returned tab index is used directly as an index into details' seasons, so
                // tab order must match that list.
                List<ProgrammeDetailsWrapperVO> includedAssetsVO = details.getIncludedAssetsVO().get(seasonTabIndex).getIncludedAssetsVO();
                for (ProgrammeDetailsWrapperVO includedAsset : includedAssetsVO) {
                    if (includedAsset.getCoreData().getId().equals(playable.getAssetId())) {
                        // indexOf returns the first equal element, which is the matched one unless
                        // equal duplicates exist.
                        int index = includedAssetsVO.indexOf(includedAsset);
                        indicator.scrollActiveToPosition(index);
                    }
                }
                indicator.updateWithAssetPlayables(assetPlayables);
                refresh();
            } else {
                refresh();
            }
        }
    }

    @Override
    public void setState(AssetDetailModel aDetails,
                         ProgrammeDetailsWrapperVO pDetails,
                         EntitlementVO parentEntitlement,
                         OfferModel vipOfferEST,
                         OfferModel vipOfferTVOD,
                         List<OfferModel> availableOffers,
                         boolean offerAvailable,
                         AssetPlayable assetPlayable,
                         List<RemoteDownloadOption> remoteDownloadOptions,
                         Optional<UserOptionsContent> userOptions) {
        super.setState(aDetails, pDetails, parentEntitlement, vipOfferEST, vipOfferTVOD, availableOffers, offerAvailable, assetPlayable, remoteDownloadOptions,
                userOptions);
        this.availableOffers = availableOffers;
        this.assetDetailModel = aDetails;
        // Kept here for syncWithEntitlement and downloadEpisode.
        this.userOptions = userOptions;
    }

    @Override
    public void onFranchiseDispatchFinished(FranchiseVO franchiseVO) {
        //This removes the active boxset from the franchise list and then passes the revised FranchiseVO to the indicator.
        if (franchiseVO != null && (franchiseData == null || !franchiseData.equals(franchiseVO))) {
            // The removal works on the passed object itself, so the stored value and the one
            // handed to the indicator are the same pruned instance.
            this.franchiseData = franchiseVO = removeThisBoxsetFromFranchiseBoxsetList(details.getCoreData().getId(), franchiseVO);
            indicator.updateFranchise(franchiseVO);
        }
    }

    @Override
    public ContentType getFilterType() {
        return ContentType.FilterBoxset;
    }

    private static FranchiseVO removeThisBoxsetFromFranchiseBoxsetList(String boxsetId, FranchiseVO franchiseVO) {
        if (franchiseVO.getCatalogItems() != null) {
            // Removing through the iterator avoids a ConcurrentModificationException, and every
            // entry with the matching id is dropped.
            ListIterator<ProgrammeDetailsWrapperVO> iterator = franchiseVO.getCatalogItems().listIterator();
            while (iterator.hasNext()) {
                ProgrammeDetailsWrapperVO activeBoxSet = iterator.next();
                if (activeBoxSet.getId().equals(boxsetId)) {
                    iterator.remove();
                }
            }
        }
        return franchiseVO;
    }

    @Override
    public void playEpisode(String seasonAssetId, String itemAssetId) {
        SkyAccountManager accountManager = AccountManagerModule.skyAccountManager();
        if (!accountManager.isSignedIn()) {
            // Only starts sign-in; nothing here replays the episode afterwards.
            accountManager.signIn();
        } else {
            if (entitlement == null) {
                startActivity(NavigationController.getSkyGenericDialogIntent(getActivityOverride(),
                        R.string.deeplinkErrorNoEntitlementPlayTitle,
                        R.string.deeplinkErrorNoEntitlementPlayDetail,
                        AlertType.ERROR));

            } else {
                // Same rule as the movie page: a null paramCampaign means "pdp", and any other
                // value means "deeplink".
                final String playType = paramCampaign == null ? "pdp" : "deeplink";
                final AssetPlayable assetToPlay = AssetPlayable.getAssetPlayable(entitlement, assetDetailModel, endPoint, entitlementTypes, playType, itemAssetId);
                ((ProgrammeDetailsActivity) getActivity()).onPlayRequested(assetToPlay);
            }
        }
    }

    @Override
    public void downloadEpisode(String seasonAssetId, final String itemAssetId) {

        // Both lookups compare ids ignoring case. A season missing from the entitlement makes
        // season null and the next lookup fails, which is why checkAndExecuteAction first confirms
        // the season entitlement is populated.
        EntitlementContentVO season = ListHelper.find(entitlement.getContentVO().getContentsVO(), entitlementContentVO -> entitlementContentVO.getAssetId().equalsIgnoreCase(seasonAssetId));
        EntitlementContentVO item = ListHelper.find(season.getContentsVO(), entitlementContentVO -> entitlementContentVO.getAssetId().equalsIgnoreCase(itemAssetId));

        // This local endPoint comes from this fragment's arguments and hides the inherited field
        // of the same name.
        String endPoint = getArguments().getString(PARAM_BOXSET_ENDPOINT);
        downloadController.startBoxSetEpisodeDownload(entitlement, userOptions, details, endPoint, item, seasonAssetId);
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean fromDialog, Bundle savedInstanceState) {

        // Results 2 for requests 34 and 13 are swallowed here and not passed on
        if ((resultCode != 2 || requestCode != 34) && (resultCode != 2 || requestCode != 13)) {
            super.onAlertDialogResult(requestCode, resultCode, fromDialog, savedInstanceState);
        }

    }

    @Override
    public void onBoxSetSeasonListDispatchFinished(EntitlementVO entitlement) {
        this.entitlement = entitlement;
        // The entitlement replaces the stored one before the indicator is refreshed.
        syncWithEntitlement();
    }

    /**
     * Errors and maintenance notices are ignored, so the indicator keeps whatever it last showed.
     */
    @Override
    public void onDispatchError(VolleyError error, Request<?> req) {
    }

    @Override
    public void onMaintenancePage(MaintenanceInfo info) {
    }

    private void syncWithEntitlement() {
        // getChildFragmentManager exists only from API 17, so older versions fall back to the
        // fragment-manager override.
        FragmentManager fragmentManager = Build.VERSION.SDK_INT >= 17 ? getChildFragmentManager() : getFragmentManagerOverride();

        // With no franchise yet, the indicator is updated even if details or entitlement is null.
        // Once a franchise is known, both must be set.
        if (franchiseData == null) {
            indicator.setDetails(fragmentManager, details, entitlement, null, true, availableOffers, entitlementTypes, userOptions, assetDetailModel);
        } else if (details != null && entitlement != null) {
            indicator.setDetails(fragmentManager, details, entitlement, franchiseData, true, availableOffers, entitlementTypes, userOptions, assetDetailModel);
        }
    }

    /**
     * Sends the current entitlement, which is still null on the first start, along with the
     * season-list request.
     */
    private Bundle getConfiguration() {
        final Bundle parameters = new Bundle();
        parameters.putParcelable("entitlement", entitlement);
        return parameters;
    }

    @Override
    public void refresh() {
        seasonListDispatcher.dispatchForced(PDPTVBoxSetFragment.this, getConfiguration());
        prepareDetails(true);
    }

    private void prepareDetails(boolean forced) {
        final Bundle parameters = new Bundle();
        if (details != null && details.getFranchise() != null) {
            // A franchise without a self link falls back to the href of HypermediaLink.EMPTY.
            parameters.putString(PARAM_FRANCHISE_ENDPOINT, details.getFranchise().getSelfLink().or(HypermediaLink.EMPTY).getHRef());
            if (forced) {
                franchiseRequestDispatcher.dispatchForced(PDPTVBoxSetFragment.this, parameters);
            } else {
                franchiseRequestDispatcher.dispatch(PDPTVBoxSetFragment.this, parameters);
            }
        } else {
            // Effectively a no-op given the null check in onFranchiseDispatchFinished.
            onFranchiseDispatchFinished(null);
        }
    }

    @Override
    public void onBoxSetSeasonDispatchFinished(ProgrammeDetailsWrapperVO seasonDetails, EntitlementContentVO entitlementContentVO) {

        // Copies episodes only into seasons that have none yet, so a repeated result for the same
        // season does not add duplicates.
        if (seasonDetails != null && details != null) {
            for (ProgrammeDetailsWrapperVO seasonDetailsModel : details.getIncludedAssetsVO()) {
                if (seasonDetailsModel != null && seasonDetailsModel.getIncludedAssetsVO().size() <= 0) {
                    if (seasonDetailsModel.getCoreData().getId().equalsIgnoreCase(seasonDetails.getCoreData().getId())) {
                        seasonDetailsModel.getIncludedAssetsVO().addAll(seasonDetails.getIncludedAssetsVO());
                    }
                }
            }
        }

        // For a season whose entitlement is not yet populated, an existing but empty season entry
        // gets the episodes appended. If no entry exists, the whole season content is added.
        if (entitlementContentVO != null && entitlement != null && !isSeasonEntitlementPopulated(entitlementContentVO.getAssetId())) {
            EntitlementContentVO seasonEntitlement = ListHelper.find(entitlement.getContentVO().getContentsVO(), entitlementContent -> entitlementContent.getAssetId().equalsIgnoreCase(entitlementContentVO.getAssetId()));
            if (seasonEntitlement != null) {
                for (EntitlementContentVO episodeContent : entitlementContentVO.getContentsVO()) {
                    seasonEntitlement.getContentsVO().add(episodeContent);
                }
            } else {
                entitlement.getContentVO().getContentsVO().add(entitlementContentVO);
            }
        }

        // New season data may complete what a pending deep-link action waits for, so the check
        // runs again here.
        checkAndExecuteAction();

    }

    private boolean isSeasonDetailsPopulated(String seasonAssetId) {
        boolean hasIncludedAssets = false;
        if (details != null && details.getIncludedAssets() != null) {
            // The null check is on getIncludedAssets, while the search uses getIncludedAssetsVO.
            ProgrammeDetailsWrapperVO season = ListHelper.find(details.getIncludedAssetsVO(), wrapperModel -> wrapperModel.getCoreData().getId().equalsIgnoreCase(seasonAssetId));
            hasIncludedAssets = season != null && season.getIncludedAssetsVO() != null && season.getIncludedAssetsVO().size() > 0;
        }
        return hasIncludedAssets;
    }

    private boolean isSeasonEntitlementPopulated(String seasonAssetId) {
        boolean contentMembersPopulated = false;

        if (entitlement != null && entitlement.getContentVO() != null && entitlement.getContentVO().getContentsVO() != null) {

            EntitlementContentVO contentSeason = ListHelper.find(entitlement.getContentVO().getContentsVO(), entitlementContent -> entitlementContent.getAssetId().equalsIgnoreCase(seasonAssetId));
            contentMembersPopulated = (contentSeason != null && contentSeason.getContentsVO() != null && contentSeason.getContentsVO().size() > 0);
        }

        return contentMembersPopulated;
    }

    private void checkAndExecuteAction() {

        Action action = getInitialAction();

        String seasonAssetId = getArguments().getString("seasonAssetId");
        String episodeAssetId = getArguments().getString("itemAssetId");

        // Needs both ids; other action values fall through the switch without effect, and the
        // action then stays uncleared.
        if (action != null && !Strings.isNullOrEmpty(seasonAssetId) && !Strings.isNullOrEmpty(episodeAssetId)) {

            if (!isSeasonDetailsPopulated(seasonAssetId) || !isSeasonEntitlementPopulated(seasonAssetId)) {
                // Selecting the season and returning leaves the action pending.
                // onBoxSetSeasonDispatchFinished calls this method again after each season result.
                int position = ListHelper.indexOf(details.getIncludedAssetsVO(), vo ->
                        vo.getCoreData().getId().equalsIgnoreCase(seasonAssetId));

                indicator.selectSeason(position);
                return;
            }

            // Season details are already provided, execute action now. It is cleared only here,
            // so the season results that the early return waits for still find it.
            clearInitialAction();
            switch (action) {
                case PLAY:
                    playEpisode(seasonAssetId, episodeAssetId);
                    break;
                case START_DOWNLOAD:
                    downloadEpisode(seasonAssetId, episodeAssetId);
                    break;
            }
        }
    }

}
