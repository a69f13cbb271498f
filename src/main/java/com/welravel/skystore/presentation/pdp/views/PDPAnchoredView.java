/*
 * Builds the sticky header of a product page from an asset, the user's options and the offers
 * list. Each setData call clears this view, inflates a fresh header layout into it and then
 * decides which buttons to show. With user options that hold a preferred entitlement, it may show
 * play or resume, see all offers, or send to box. Without them, it shows either a see-all-offers
 * button for several offers or price, title and buy button for a single offer. Taps are forwarded
 * to the optional controller, offer callback or action listener from the base class, and do
 * nothing while those are absent.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.databinding.PdpStickyHeaderViewBinding;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.EntitlementContent;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.presentation.pdp.controllers.ButtonHolderController;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class PDPAnchoredView extends BasePDPScrollingBehaviourLayout {
    public PDPAnchoredView(Context context) {
        super(context);
    }

    public PDPAnchoredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDPAnchoredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(final AssetDetailModel asset, Optional<UserOptionsContent> optUserOptions, List<OfferModel> offers, final OfferModel offer) {
        // The connectivity check is only read in the entitled branch, when there are no offers.
        final ConnectivityChecker connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
        // userOptions stays null when the optional is absent; every later use sits behind the
        // isPresent check on the next branch, so it is never dereferenced while null.
        final UserOptionUtils userOptions = optUserOptions.isPresent() ? UserOptionUtils.from(optUserOptions.get()) : null;

        // Clearing first keeps repeated setData calls from stacking headers, since the inflate
        // call attaches the new layout to this view.
        removeAllViews();
        PdpStickyHeaderViewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.pdp_sticky_header_view, PDPAnchoredView.this, true);

        final SkyResources skyResources = (SkyResources) getResources();
        if (optUserOptions.isPresent() && userOptions.getPreferredEntitlement().isPresent()) {
            binding.entitlementContainer.setVisibility(View.VISIBLE);
            if (userOptions.isPlayable()) {
                final EntitlementContent entitlementContent = userOptions.getPreferredEntitlement().get().getContent();
                final AssetProgress assetProgress = AssetProgress.getProgress(entitlementContent);
                final AssetType assetType = entitlementContent.getAsset().getAssetType().get();
                // The label depends on saved progress for the asset type, so an item with progress
                // reads resume and one without reads play.
                int resumeLabelId = assetProgress.hasProgress(assetType) ? R.string.btnResume : R.string.play;
                String ctaLabel = skyResources.getString(resumeLabelId);

                final Optional<EntitlementContent> resume = entitlementContent.getResume();
                // A season and episode suffix is appended only when the resume target is an
                // episode in the Entertainment section; for example season 2, episode 5 is passed
                // as two named arguments to the localized pattern and added straight after the
                // label.
                if (resume.isPresent()) {
                    final EntitlementContent resumeContent = resume.get();
                    final CatalogSectionType catalogSectionType = resumeContent.getAsset()
                            .getCatalogSection()
                            .get();
                    final AssetType containingAssetType = resumeContent.getContainingAssetType();

                    if (AssetType.Episode.equals(containingAssetType) && catalogSectionType.equals(CatalogSectionType.Entertainment)) {
                        final AssetDetailModel assetDetailModel = resumeContent.getAsset();
                        final int seasonNumber = assetDetailModel.getSeasonNumber();
                        final int episodeNumber = assetDetailModel.getNumber();
                        ctaLabel += skyResources.getLocalizedString(
                                R.string.pdpPlaySeasonEp,
                                new LocalizationLabels.Argument[]{
                                        SkyLocalization.arg(R.string.seasonNumberKey, seasonNumber),
                                        SkyLocalization.arg(R.string.episodeItemNumberKey, episodeNumber)
                                }
                        );
                    }
                }
                binding.ctaPlay.setText(ctaLabel);
                binding.ctaPlay.setVisibility(View.VISIBLE);
            }

            // When the user is entitled, any offer at all shows see all offers; only with no
            // offers is send to box considered, and then it needs a connection plus an entitlement
            // that allows it.
            if (offers.size() > 0) {
                binding.ctaSeeAllOffers.setVisibility(View.VISIBLE);
            } else {
                final Optional<Entitlement> sendToSkyboxEntitlement = userOptions.getPreferredEntitlementFor(UserOptionUtils.EntitlementActionType.SendToSTB);
                if (connectivityChecker.isConnected() && sendToSkyboxEntitlement.isPresent() && sendToSkyboxEntitlement.get().canSendToStb()) {
                    binding.ctaSendToSkybox.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no entitlement, an empty list shows nothing here, more than one offer shows see
            // all offers, and exactly one fills in the price, title and buy button.
            if (!offers.isEmpty()) {
                if (offers.size() > 1) {
                    binding.entitlementContainer.setVisibility(View.VISIBLE);
                    binding.ctaSeeAllOffers.setVisibility(View.VISIBLE);
                } else {
                    final OfferModel singleOffer = offers.get(0);

                    binding.offerPriceTextView.setText(OfferUtils.getFormattedPrice(singleOffer));
                    binding.offerContainer.setVisibility(View.VISIBLE);
                    // A title that is absent passes null as the text.
                    binding.offerDescriptionTextView.setText(singleOffer.getTitle().orNull());

                    binding.ctaBuy.setVisibility(View.VISIBLE);
                    binding.ctaBuy.setText(OfferUtils.getOfferLabels(singleOffer, skyResources).getCTA());
                    // The lambda holds the single offer it was built with, so a tap reports that
                    // offer even after later calls rebuild the header.
                    binding.ctaBuy.setOnClickListener(btnView -> {
                        getOfferCallback().ifPresent(callback -> callback.onOfferCTAPressed(singleOffer));
                    });
                }
            }
        }

        // These listeners are set whether or not each button was made visible; hidden buttons
        // simply receive no taps.
        binding.ctaPlay.setOnClickListener(btnView -> {
            getButtonHolderController().ifPresent(ButtonHolderController::onPlayResumeClicked);
        });

        binding.ctaSendToSkybox.setOnClickListener(btnView -> {
            getButtonHolderController().ifPresent(ButtonHolderController::onSendToSTBClicked);
        });

        binding.ctaSeeAllOffers.setOnClickListener(btnView -> {
            getActionListener().ifPresent(OnDetailActionListener::onScrollTop);
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
