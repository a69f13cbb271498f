/*
 * Fills the header of a programme details screen with the title, a year/duration/certificate line,
 * trailer and favourite buttons, the call-to-action view and a short price narrative. The host
 * passes data in through showDetailsFragment (wrapper, entitlement, favourite state) and setState
 * (asset model, offers, user options). Both methods store their arguments but touch views only
 * after onViewCreated has bound them and set initiated. onViewCreated runs initialize itself when
 * details are already present, so the header fills in whether data or view comes first. Favourite
 * taps send a put or remove request and redraw the checkbox from the result, and local DRM licence
 * broadcasts re-run initialize.
 */
package com.welravel.skystore.presentation.pdp.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.OnProgrammeDetailsLoadedListener;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.task.DRMLicensesUpdaterTask;
import com.welravel.skystore.core.databinding.AssetOfferNarrativeBinding;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.HDStyledLabelFactory;
import com.welravel.skystore.core.util.RatingsUtils;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.core.view.widget.OfferSelectionListener;
import com.welravel.skystore.core.view.widget.OffersView;
import com.welravel.skystore.core.view.widget.PDPCTAView;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.pdp.controllers.TrailerController;
import com.welravel.skystore.services.platform.user.details.Favorite.PutFavoriteInfo;
import com.welravel.skystore.services.platform.user.details.Favorite.RemoveFavoriteInfo;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.List;

/**
 * Registered as the details-loaded listener and also as the click listener for both favourite
 * controls, the checkbox and its label.
 */
public class PdpHeaderFragment extends BaseFragment implements OnProgrammeDetailsLoadedListener, View.OnClickListener {

    /**
     * Argument key for the serialized AssetType, read in onCreateView only to choose the layout.
     */
    private static final String PARAM_ASSET_TYPE = "headerAssetType";
    private TextView txtTitle;
    private TextView txtDuration;
    private View btnTrailer;
    private View btnFavorite;
    private TrailerController trailerController;
    private SkyResources resources;
    private ProgrammeDetailsWrapperVO details;
    private ProgressBar progressBar;
    private EntitlementVO entitlementVO;
    private FavoriteAssetDto favoriteAssetDto;
    /**
     * Favourite state as displayed, taken from the favourite DTO on load and overwritten by each
     * favourite request callback.
     */
    private boolean isFavoriteVO;
    private PDPCTAView pdpCtaView;
    private OffersView offersView;
    private AssetOfferNarrativeBinding assetOfferNarrativeBinding;
    private AssetDetailModel assetDetailModel;
    private Optional<UserOptionsContent> userOptions;
    private List<OfferModel> availableOffers;
    /**
     * Set once onViewCreated has bound the view fields, and checked by setState,
     * showDetailsFragment and setOfferListener before they touch any view.
     */
    private boolean initiated;
    /**
     * Kept so initialize can attach it to the CTA view even when it was set before the view
     * existed.
     */
    private OfferSelectionListener listener;

    public static PdpHeaderFragment newInstance(AssetType type) {
        PdpHeaderFragment fragment = new PdpHeaderFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(PARAM_ASSET_TYPE, type);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = MainAppModule.resources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The asset type only picks the layout; the null checks on txtDuration, btnTrailer and
        // btnFavorite in loadContent let a layout work without those views.
        AssetType assetType = (AssetType) getArguments().getSerializable(PARAM_ASSET_TYPE);

        if (assetType == AssetType.Franchise) {
            return inflater.inflate(R.layout.fragment_fdp, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_pdp, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pdpCtaView = (PDPCTAView) view.findViewById(R.id.pdpCtaView);
        pdpCtaView.setIsSecure(MainAppModule.mainApp().isSecure());

        txtTitle = (TextView) view.findViewById(R.id.movie_title);
        txtDuration = (TextView) view.findViewById(R.id.movie_year_duration_cert);

        btnTrailer = view.findViewById(R.id.btn_trailer);
        btnFavorite = view.findViewById(R.id.btn_favorite);

        trailerController = new TrailerController(getActivity());
        progressBar = (ProgressBar) view.findViewById(R.id.prg_movie);
        // Binds the narrative container that is already inflated, so initialize can show or hide
        // the narrative text through the binding.
        assetOfferNarrativeBinding = DataBindingUtil.bind(view.findViewById(R.id.asset_offer_narrative_container));

        // Details can arrive before the view is made; if they have not, showDetailsFragment calls
        // initialize later, and in that case the DRM receiver is not registered here.
        if (details != null) {
            initialize();
            registerDrmLicensesListener();
        }

        // Set last so that earlier setters keep only stored values until every view field is
        // assigned.
        initiated = true;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down so that a later broadcast cannot call
        // initialize on released views.
        unregisterDrmLicensesListener();
        super.onDestroyView();
    }

    /**
     * Uses details from showDetailsFragment and assetDetailModel/userOptions from setState, so
     * both must have been supplied before it runs.
     */
    public void initialize() {
        loadContent();
        pdpCtaView.setOnOfferSelectionListener(listener);
        pdpCtaView.setVisibility(View.VISIBLE);
        pdpCtaView.setData(assetDetailModel, userOptions, availableOffers, getPreferredOfferOverride());

        // set the text for offer narrative
        if ((!userOptions.isPresent() || !UserOptionUtils.from(userOptions.get()).getPreferredEntitlement().isPresent())
                && !TextUtils.isEmpty(assetDetailModel.getShortPriceNarrative().orNull())) {
            assetOfferNarrativeBinding.assetOfferNarrative.setText(assetDetailModel.getShortPriceNarrative().get());
            assetOfferNarrativeBinding.assetOfferNarrative.setVisibility(View.VISIBLE);
            assetOfferNarrativeBinding.assetOfferNarrativeContainer.setVisibility(View.VISIBLE);
        } else {
            // Only the text view is hidden here; the container keeps whatever visibility it had
            // before.
            assetOfferNarrativeBinding.assetOfferNarrative.setVisibility(View.GONE);
        }

        setScrollReferences();
    }

    /**
     * Returns the offer the host activity has selected, or absent when the fragment is not
     * attached; the cast assumes the host is a ProgrammeDetailsActivity.
     */
    private Optional<OfferModel> getPreferredOfferOverride() {
        Activity activity = getActivityOverride();

        if (activity != null) {
            ProgrammeDetailsActivity programmeDetailsActivity = (ProgrammeDetailsActivity) activity;
            OfferModel offerModel = programmeDetailsActivity.getSelectedOffer();
            return Optional.fromNullable(offerModel);
        } else {
            return Optional.absent();
        }
    }

    /**
     * Only the wrapper, entitlement and favourite arguments are stored here; the asset model used
     * by initialize comes from setState.
     */
    @Override
    public void showDetailsFragment(AssetDetailModel details,
                                    Optional<UserOptionsContent> userOptions,
                                    ProgrammeDetailsWrapperVO wrapperVO,
                                    EntitlementVO entitlementVO,
                                    List<EntitlementType> availableEntitlements,
                                    UserSessionDto userSession,
                                    FavoriteAssetDto favoriteAsset) {

        this.details = wrapperVO;
        this.entitlementVO = entitlementVO;
        this.favoriteAssetDto = favoriteAsset;

        // A null favourite DTO counts as not favourite, and loadContent then leaves the favourite
        // button untouched.
        isFavoriteVO = favoriteAsset != null && favoriteAsset.getContent().isFavorite();

        if (initiated) {
            initialize();
        }
    }

    /**
     * Before the view exists the listener is only stored, and initialize attaches it later;
     * offersView is null-checked because nothing in this class assigns it.
     */
    public void setOfferListener(OfferSelectionListener listener) {
        this.listener = listener;

        if (initiated) {
            if (offersView != null) {
                offersView.setOnOfferSelectionListener(listener);
            }
            pdpCtaView.setOnOfferSelectionListener(listener);
        }
    }

    /**
     * Fills the title, info line, trailer button and favourite controls from the stored details;
     * it is called only from initialize.
     */
    private void loadContent() {
        if (txtDuration != null) {
            // Franchise headers hide the info line, although its text is still set below.
            if (details.getCoreData().getAssetTypeVal() == AssetType.Franchise) {
                txtDuration.setVisibility(View.GONE);
            }
            txtDuration.setText(getDurationYearCertString(details));
        }

        // The HD-styled title needs an activity context, so it falls back to the plain title when
        // the fragment is detached.
        if (details.getMetaData().isAvailableInHD() && getActivityOverride() != null) {
            txtTitle.setText(HDStyledLabelFactory.getHDTitleStyledLabel(getActivityOverride(), details.getCoreData().getTitle()));
        } else {
            txtTitle.setText(details.getCoreData().getTitle());
        }

        if (btnTrailer != null) {
            if (!Strings.isNullOrEmpty(details.getCoreData().getTrailerEndpoint())) {
                btnTrailer.setVisibility(View.VISIBLE);
                // The lambda reads details when the button is clicked, so the trailer uses
                // whatever wrapper is stored at that moment.
                btnTrailer.setOnClickListener(clickedView -> trailerController.onTrailerClicked(details,
                        details.getCoreData().getTrailerEndpoint(),
                        -1, null,
                        getAnalyticsContext(), details));

                // This visibility overrides the VISIBLE set above, so when an endpoint exists the
                // button shows only if the app reports a secure state.
                btnTrailer.setVisibility(MainAppModule.mainApp().isSecure()
                        ? View.VISIBLE
                        : View.GONE);

            } else {
                btnTrailer.setVisibility(View.GONE);
            }
        }

        // show the favorite button if the round trip returns
        if (btnFavorite != null && favoriteAssetDto != null) {
            btnFavorite.setVisibility(View.VISIBLE);

            CheckBox favIcon = (CheckBox) btnFavorite.findViewById(R.id.favorite_icon);
            TextView favTxt = (TextView) btnFavorite.findViewById(R.id.favorite_txt);

            favIcon.setChecked(isFavoriteVO);
            setFavoriteText();

            favIcon.setOnClickListener(this);
            favTxt.setOnClickListener(this);
        }
    }



    /**
     * Disables both controls until the request callback re-enables them, so a second tap cannot
     * start another request meanwhile; the link from the favourite content is passed to both the
     * put and the remove calls.
     */
    @Override
    public void onClick(View fav) {
        padlockFavoriteButton(false);

        String deleteFavoriteLink = favoriteAssetDto.getContent().getFavoritePUTLink().get().getHRef();

        if (isFavoriteVO) {
            removeFavoriteMark(deleteFavoriteLink);
        } else {
            putFavoriteMark(deleteFavoriteLink);
        }
    }

    private com.welravel.skystore.authentication.Module.Environment getEnvironment() {
        return AccountManagerModule.getAuthenticationEnvironment(getActivityOverride());
    }

    /**
     * On success the state becomes favourite; on error it is reset to not favourite and an error
     * toast is shown, and both paths re-enable the controls and redraw.
     */
    private void putFavoriteMark(String deleteFavoriteLink) {
        new PutFavoriteInfo(
                deleteFavoriteLink,
                RequestQueueModule.requestQueue(),
                PutFavoriteInfo.getPutFavoriteRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider()))
                .execute(
                        response -> {
                            isFavoriteVO = true;
                            padlockFavoriteButton(true);
                            refreshFavorite();

                        },
                        error -> {
                            isFavoriteVO = false;
                            refreshFavorite();
                            padlockFavoriteButton(true);
                            ToasterModule.skyToaster().toastMessage(MainAppModule.mainApp().getResources().getString(R.string.pdp_favorite_error_label));

                        });
    }

    /**
     * Passing false makes the checkbox and its label ignore taps; passing true restores them, and
     * the request callbacks do this.
     */
    public void padlockFavoriteButton(boolean val) {
        CheckBox favIcon = (CheckBox) btnFavorite.findViewById(R.id.favorite_icon);
        TextView favTxt = (TextView) btnFavorite.findViewById(R.id.favorite_txt);

        favTxt.setClickable(val);
        favIcon.setClickable(val);
    }

    /**
     * Re-applies isFavoriteVO to the checkbox, which has already toggled itself on the tap, so a
     * failed request reverts the visible tick.
     */
    public void refreshFavorite() {
        CheckBox favIcon = (CheckBox) btnFavorite.findViewById(R.id.favorite_icon);

        favIcon.setChecked(isFavoriteVO);
        setFavoriteText();

    }

    /**
     * The label follows isFavoriteVO only, not the checkbox's own checked state.
     */
    private void setFavoriteText() {

        if (isFavoriteVO) {
            TextView favTxt = (TextView) btnFavorite.findViewById(R.id.favorite_txt);
            favTxt.setText(resources.getString(R.string.pdp_is_favorite_label));
        } else {
            TextView favTxt = (TextView) btnFavorite.findViewById(R.id.favorite_txt);
            favTxt.setText(resources.getString(R.string.pdp_no_favorite_label));
        }
    }

    /**
     * Mirror of putFavoriteMark: success clears the favourite state, failure restores it and shows
     * the error through a Toast instead of the toaster module.
     */
    private void removeFavoriteMark(String deleteFavoriteLink) {
        new RemoveFavoriteInfo(
                deleteFavoriteLink,
                RequestQueueModule.requestQueue(),
                RemoveFavoriteInfo.getRemoveFavoriteRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider()))
                .execute(
                        response -> {
                            isFavoriteVO = false;
                            padlockFavoriteButton(true);
                            refreshFavorite();
                        },
                        error -> {
                            isFavoriteVO = true;
                            padlockFavoriteButton(true);
                            refreshFavorite();
                            Toast.makeText(getActivityOverride(), resources.getString(R.string.pdp_favorite_error_label), Toast.LENGTH_LONG).show();
                        });
    }

    /**
     * Builds the info line in order from its parts, joined by movieInfoSpacing. Non-boxsets use
     * year, then duration, then certificate; boxsets use a count and a label, then certificate.
     * For example, an Entertainment boxset with 3 included assets becomes "3 " plus the season
     * label, followed by the rating label.
     */
    private String getDurationYearCertString(ProgrammeDetailsWrapperVO details) {

        StringBuilder head = new StringBuilder();

        if (details.getCoreData().getAssetTypeVal() != AssetType.Boxset) {
            String durationString;
            // Duration comes from assetDetailModel, so setState must have run before loadContent.
            durationString = TimeFormatterModule.timeFormatter().formatFromMinutes(assetDetailModel.getDuration());
            String year = details.getMetaData().getYearString();

            buildHeadText(year, head);
            buildHeadText(durationString, head);
        } else {
            int cnt = 0;
            String type;

            // Entertainment boxsets count their direct included assets as seasons; other boxsets
            // count the assets inside the first included asset as movies.
            if (details.getCoreData().getCatalogSectionType().equals(CatalogSectionType.Entertainment)) {
                cnt = details.getIncludedAssets().size();
                type = resources.getLocalizedString(R.string.pdpSeasonLabel, SkyLocalization.pluralArg(R.string.seasonPlural, cnt));
            } else {
                // An empty included list leaves the count at 0 instead of failing on get(0).
                if (!details.getIncludedAssets().isEmpty()) {
                    cnt = details.getIncludedAssets().get(0).getIncludedAssets().size();
                }
                type = resources.getLocalizedString(R.string.pdpMovieLabel, SkyLocalization.pluralArg(R.string.moviePlural, cnt));
            }
            buildHeadText(Integer.toString(cnt) + " " + type, head);
        }

        // The certificate is appended last; RatingsUtils turns the ratings into a label using the
        // application context.
        String cert = RatingsUtils.getLabel(details.getMetaData().getRatings(), MainAppModule.mainAppContext());
        buildHeadText(cert, head);

        return head.toString();
    }

    private void buildHeadText(String what, StringBuilder head) {
        // Skips null, empty and exactly "0" values and adds the separator only between items, so a
        // year "2019", an empty duration and a certificate "15" give "2019", then the spacing,
        // then "15".
        if (what != null && !what.isEmpty() && !what.equals("0")) {

            if (head.length() != 0) {
                head.append(resources.getString(R.string.movieInfoSpacing));
            }
            head.append(what);

        }
    }

    /**
     * Keeps only the asset model, available offers and user options; once the view exists it
     * refreshes the CTA view and the scroll references at once.
     */
    @Override
    public void setState(AssetDetailModel assetDetailModel,
                         ProgrammeDetailsWrapperVO details,
                         EntitlementVO entitlementVO,
                         OfferModel buyToOwn, OfferModel rentalOffer,
                         List<OfferModel> availableOffers,
                         boolean showAssetTitle,
                         AssetPlayable assetPlayable,
                         List<RemoteDownloadOption> remoteDownloadOptions,
                         Optional<UserOptionsContent> userOptions) {

        this.assetDetailModel = assetDetailModel;
        this.availableOffers = availableOffers;
        this.userOptions = userOptions;

        if (initiated) {
            pdpCtaView.setData(assetDetailModel, userOptions, availableOffers, getPreferredOfferOverride());
            setScrollReferences();
        }
    }

    /**
     * Gives the host activity the title and the CTA view so it can react to scrolling; it is
     * skipped while detached or before those views are bound.
     */
    private void setScrollReferences() {
        ProgrammeDetailsActivity activity = (ProgrammeDetailsActivity) getActivityOverride();

        if (activity != null && txtTitle != null && pdpCtaView != null) {
            activity.setScrollReferences(txtTitle, pdpCtaView);
        }
    }

    /**
     * Any licence compromised or restored broadcast re-runs the whole initialize, which refreshes
     * the CTA view and the narrative.
     */
    private BroadcastReceiver drmLicensesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initialize();
        }
    };

    /**
     * One receiver listens for both actions through the app-local broadcast manager, so only
     * broadcasts sent inside this app reach it.
     */
    private void registerDrmLicensesListener() {
        IntentFilter drmLicensesUpdateFilter = new IntentFilter(DRMLicensesUpdaterTask.DRM_LICENSES_COMPROMISED);
        drmLicensesUpdateFilter.addAction(DRMLicensesUpdaterTask.DRM_LICENSES_RESTORED);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(drmLicensesReceiver, drmLicensesUpdateFilter);
    }

    /**
     * Unregistering also runs when registration never happened, for example when details were
     * missing at view creation.
     */
    private void unregisterDrmLicensesListener() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(drmLicensesReceiver);
    }
}
