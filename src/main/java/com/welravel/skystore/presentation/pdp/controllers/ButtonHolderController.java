/*
 * Keeps the programme-detail state that two loader callbacks push in, and turns button taps into
 * listener calls plus analytics. showDetailsFragment and setState write the asset, entitlement,
 * legacy details, entitlement types and offers into fields. The click handlers read those fields
 * later, so the matching callbacks must run before a tap. onPlayResumeClicked combines the fields
 * with the launch Bundle into an AssetPlayable. onSendToSTBClicked notifies the listener, fills a
 * lazily created analytics context through initAnalytics, then tracks one action.
 */
package com.welravel.skystore.presentation.pdp.controllers;

import android.os.Bundle;
import android.text.TextUtils;

import com.welravel.skystore.core.controller.activity.OnProgrammeDetailsLoadedListener;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.pdp.listeners.OnButtonHolderActions;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.FirebaseUtils;

import java.util.List;

/**
 * The class is marked deprecated, and the button handling is driven only through the
 * OnButtonHolderActions and OnProgrammeDetailsLoadedListener callbacks.
 */
@Deprecated
public class ButtonHolderController implements OnButtonHolderActions, OnProgrammeDetailsLoadedListener {
    private OnDetailActionListener onDetailActionListener;
    private AssetDetailModel assetDetail;
    private EntitlementVO entitlement;
    private AnalyticsContext analyticsContext;
    private Bundle args;
    /**
     * Only showDetailsFragment assigns this. setState leaves it unchanged, so it stays null until
     * showDetailsFragment has run.
     */
    private List<EntitlementType> entitlementTypes;
    /**
     * Fetched once at construction and shared by the send-to-box check and the downloaded flag in
     * initAnalytics.
     */
    private final DownloadsRepository downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
    private final EntitlementStateBuilder entitlementStateBuilder = EntitlementStateBuilderModule.entitlementStateBuilder();
    /**
     * Only setState assigns the two offers. initAnalytics passes them to the entitlement state
     * builder to decide the purchase display value.
     */
    private OfferModel offerEST;
    private OfferModel offerTVOD;

    /**
     * Read only by onSendToSTBClicked, which takes its core data id as the download lookup key.
     */
    @Deprecated
    private ProgrammeDetailsWrapperVO detailsLegacy;

    /**
     * The args Bundle is kept and read on each tap for the keys primaryEndpoint, campaignTracking
     * and itemAssetId.
     */
    public ButtonHolderController(Bundle args, OnDetailActionListener actionListener) {
        this.args = args;
        this.onDetailActionListener = actionListener;
    }

    @Override
    public void onPlayResumeClicked() {
        String primaryEndpoint = this.args.getString("primaryEndpoint");
        String campaignTracking = this.args.getString("campaignTracking");
        String mediaGuid= this.args.getString("itemAssetId");
        // The page name depends only on whether a campaign value exists. A deep-link launch
        // carrying any campaignTracking string gives "deeplink", and a normal launch with no key
        // gives "pdp".
        String pageName = (campaignTracking == null) ? "pdp" : "deeplink";
        // Builds the playable from whatever entitlement, asset and entitlement types the load
        // callbacks last stored, so their current values decide what plays.
        AssetPlayable assetPlayable = AssetPlayable.getAssetPlayable(entitlement, assetDetail,primaryEndpoint,entitlementTypes, pageName, mediaGuid);
        onDetailActionListener.onPlayRequested(assetPlayable);
    }


    /**
     * Deliberately empty, so the more button triggers nothing here.
     */
    @Override
    public void onMoreClicked() {
    }

    @Override
    public void onSendToSTBClicked() {
        // Computed before the listener call. It is "true" when any download record exists for the
        // id, whatever its state, unlike initAnalytics, which only counts a record in the
        // DOWNLOADED state.
        String downloaded = Boolean.toString(downloadsRepository.getDownloadForId(detailsLegacy.getCoreData().getId()) != null);
        onDetailActionListener.onSendToStbRequested();

        // Fills the shared context first so the derived context created next is built after the
        // page attributes are set.
        initAnalytics();
        getAnalyticsContext().newContext()
                .put(AnalyticDataKey.LINK_NAME, "sendstb")
                .put(AnalyticDataKey.ACTION, "sendstb")
                .put(AnalyticDataKey.DOWNLOADED, downloaded)
                .trackAction();
    }

    /**
     * Needs assetDetail to be set, because the slug, genres and asset type are read from it
     * unconditionally.
     */
    private void initAnalytics() {
        // Records the slug as a crash key so any later crash report carries the asset being
        // viewed.
        FirebaseUtils.addOrUpdateCrashKey("pdp_asset_slug", assetDetail.getSlug());

        getAnalyticsContext()
                .put(AnalyticDataKey.SECTION_0, "pdp")
                .put(AnalyticDataKey.SECTION_1, "moviedetail")
                .put(AnalyticDataKey.LINK_AREA, "moviedetail")
                .put(AnalyticDataKey.CAMPAIGN, args.getString("campaignTracking"));

        if (assetDetail.getGenres() != null) {
            // Genres are joined with a pipe, so ["Drama","Comedy"] becomes "Drama|Comedy". An
            // empty list gives "" and no content type is put.
            String genreString = TextUtils.join("|", assetDetail.getGenres());

            if (!genreString.isEmpty()) {
                getAnalyticsContext().put(AnalyticDataKey.CONTENT_TYPE, genreString);
            }
        }

        // TITLE_TYPE is put as null when the asset type Optional is empty, rather than being left
        // out.
        getAnalyticsContext()
                .put(AnalyticDataKey.TITLE, assetDetail.getSlug())
                .put(AnalyticDataKey.TITLE_TYPE, assetDetail.getAssetType().isPresent() ?
                        assetDetail.getAssetType().get().name() : null);

        // set purchase display
        EntitlementStateVO entitlementStates = entitlementStateBuilder.getState(this.entitlement, offerEST, offerTVOD);

        // Mapping of offered actions: BUY and RENT give "rentorbuy", BUY alone gives "buy", RENT
        // alone gives "rent". With neither action, no purchase display key is put.
        if (entitlementStates.actions().contains(Action.BUY)) {
            if (entitlementStates.actions().contains(Action.RENT)) {
                getAnalyticsContext().put(AnalyticDataKey.PURCHASE_DISPLAY, "rentorbuy");
            } else {
                getAnalyticsContext().put(AnalyticDataKey.PURCHASE_DISPLAY, "buy");
            }
        } else if (entitlementStates.actions().contains(Action.RENT)) {
            getAnalyticsContext().put(AnalyticDataKey.PURCHASE_DISPLAY, "rent");
        }

        // set purchase type
        if (entitlementTypes != null) {
            // Purchase wins over Rental when the list holds both. If neither is present, or the
            // list is null, no purchase type is put.
            if (entitlementTypes.contains(EntitlementType.Purchase)) {
                getAnalyticsContext().put(AnalyticDataKey.PURCHASE_TYPE, "buy");
            } else if (entitlementTypes.contains(EntitlementType.Rental)) {
                getAnalyticsContext().put(AnalyticDataKey.PURCHASE_TYPE, "rent");
            }
        }

        // set downloaded
        if (entitlement != null && !TextUtils.isEmpty(entitlement.getAssetId())) {
            DrmDownload activeDownload = downloadsRepository.getDownloadForId(entitlement.getAssetId());
            Boolean downloaded = (activeDownload != null && activeDownload.getDownloadState() == DownloadState.DOWNLOADED);
            getAnalyticsContext().put(AnalyticDataKey.DOWNLOADED, Boolean.toString(downloaded));
        }
    }

    /**
     * The context comes from AnalyticsModule on first use and is then reused for every later call
     * on this controller.
     */
    public AnalyticsContext getAnalyticsContext() {
        if (analyticsContext == null)
            initAnalyticsContext();
        return analyticsContext;
    }

    private void initAnalyticsContext() {
        this.analyticsContext = AnalyticsModule.analytics();
    }

    @Override
    public void showDetailsFragment(
            AssetDetailModel assetDetail,
            Optional<UserOptionsContent> userOptions,
            ProgrammeDetailsWrapperVO detailsLegacy,
            EntitlementVO entitlement,
            List<EntitlementType> entitlementTypes,
            UserSessionDto userSession,
            FavoriteAssetDto favoriteAsset) {

        // Only the asset, legacy details, entitlement and entitlement types are kept. The user
        // options, session and favourite arguments are ignored, and the offers are left as they
        // were.
        this.detailsLegacy = detailsLegacy;
        this.assetDetail = assetDetail;
        this.entitlement = entitlement;
        this.entitlementTypes = entitlementTypes;
        this.assetDetail = assetDetail;
    }
    @Override
    public void setState(AssetDetailModel assetDetail,
                         ProgrammeDetailsWrapperVO d,
                         EntitlementVO entitlement,
                         OfferModel offerEST,
                         OfferModel offerTVOD,
                         List<OfferModel> nvodOffers,
                         boolean isLoggedIn,
                         AssetPlayable assetPlayable,
                         List<RemoteDownloadOption> stbList,
                         Optional<UserOptionsContent> userOption) {

        // Keeps the asset, legacy details, entitlement and the EST and TVOD offers. The NVOD
        // offers, login flag, playable, box list and user options are not stored.
        this.detailsLegacy = d;
        this.assetDetail = assetDetail;
        this.entitlement = entitlement;
        this.offerEST = offerEST;
        this.offerTVOD = offerTVOD;
        this.assetDetail = assetDetail;
    }
}
