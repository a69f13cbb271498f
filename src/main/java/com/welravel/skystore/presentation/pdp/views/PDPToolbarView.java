/*
 * Rebuilds the sticky product-page toolbar on each setData call: it drops its children and
 * inflates a fresh data-binding layout. When the user has a preferred entitlement it shows play or
 * resume and, where possible, see-all-offers or send-to-box. Otherwise it shows the price and a
 * buy action for the selected offer, or for the preferred one. Taps are passed to the optional
 * controller, offer and action listeners of the base layout and to the back-item listener held
 * here; when a listener is absent the tap does nothing. setTitle has no effect until the first
 * setData has created the binding.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.databinding.PdpStickyToolbarViewBinding;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.core.view.widget.SkyActionBar;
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
import com.welravel.skystore.support.util.StringUtils;

import java.util.List;

public class PDPToolbarView extends BasePDPScrollingBehaviourLayout {
    private SkyActionBar.OnSkyActionItemClickListener onSkyActionItemClickListener;
    /**
     * Null until setData first inflates the layout, which is why both setTitle overloads check it.
     */
    private PdpStickyToolbarViewBinding viewBinding;

    public PDPToolbarView(Context context) {
        super(context);
    }

    public PDPToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDPToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        if (viewBinding != null) {
            viewBinding.toolbarTitle.setText(title);
        }
    }

    public void setTitle(Spannable spannableTitle) {
        if (viewBinding != null) {
            viewBinding.toolbarTitle.setText(spannableTitle);
        }
    }

    @Override
    public void setData(AssetDetailModel assetDetailModel, Optional<UserOptionsContent> optUserOptions, List<OfferModel> availableOffers, OfferModel selectedOffer) {
        final ConnectivityChecker connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
        final SkyResources resources = (SkyResources) getResources();
        // The old binding's views are removed before a new binding replaces it, so each call
        // starts from a fresh layout state.
        removeAllViews();
        this.viewBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.pdp_sticky_toolbar_view, this, true);
        this.viewBinding.toolbarTitle.setText(assetDetailModel.getTitle());

        if (optUserOptions.isPresent() && UserOptionUtils.from(optUserOptions.get()).getPreferredEntitlement().isPresent()) {
            final UserOptionUtils userOptionUtils = UserOptionUtils.from(optUserOptions.get());
            Entitlement resumeEntitlement = UserOptionUtils.from(optUserOptions.get()).getPreferredEntitlement().get();
            if (userOptionUtils.isPlayable()) {
                EntitlementContent content = resumeEntitlement.getContent();
                AssetProgress progress = AssetProgress.getProgress(content);
                // The label is Resume when the entitlement's content has progress for its asset
                // type, otherwise Play.
                int resumeTextResId = progress.hasProgress(content.getAsset().getAssetType().get()) ? R.string.btnResume : R.string.play;
                String playLabel = resources.getString(resumeTextResId);
                Optional<EntitlementContent> optResumeContent = content.getResume();
                if (optResumeContent.isPresent()) {
                    EntitlementContent entitlementContent = optResumeContent.get();
                    CatalogSectionType sectionType = entitlementContent.getAsset().getCatalogSection().get();
                    AssetType containingAssetType = entitlementContent.getContainingAssetType();
                    // A season and episode suffix is added only for an episode in the
                    // Entertainment section. Example: resuming season 2, episode 5 gives the
                    // Resume label followed by the localized pdpPlaySeasonEp text filled with 2
                    // and 5.
                    if (AssetType.Episode.equals(containingAssetType) && sectionType.equals(CatalogSectionType.Entertainment)) {
                        AssetDetailModel asset = entitlementContent.getAsset();
                        int seasonNumber = asset.getSeasonNumber();
                        int episodeNumber = asset.getNumber();
                        playLabel += resources.getLocalizedString(R.string.pdpPlaySeasonEp, new LocalizationLabels.Argument[]{
                                SkyLocalization.arg(R.string.seasonNumberKey, seasonNumber),
                                SkyLocalization.arg(R.string.episodeItemNumberKey, episodeNumber)});
                    }
                }
                viewBinding.ctaPlay.setText(playLabel);
                viewBinding.ctaPlay.setVisibility(VISIBLE);
            }
            // An owned title shows no offer description.
            viewBinding.offerDescriptionTextView.setText(null);
            // For an owned title, other offers on sale take priority. Send-to-box is offered only
            // when there are none, the device is connected, and the preferred send-to-box
            // entitlement allows it.
            if (availableOffers.size() > 0) {
                viewBinding.ctaSeeAllOffers.setVisibility(VISIBLE);
            } else {
                final Optional<Entitlement> optEntitlement = userOptionUtils.getPreferredEntitlementFor(UserOptionUtils.EntitlementActionType.SendToSTB);
                if (connectivityChecker.isConnected() && optEntitlement.isPresent() && optEntitlement.get().canSendToStb()) {
                    viewBinding.ctaSendToSkybox.setVisibility(VISIBLE);
                }
            }
        } else if (!availableOffers.isEmpty()) {
            // A single offer is already shown in the toolbar, so see-all is needed only for two or
            // more.
            if (availableOffers.size() > 1) {
                viewBinding.ctaSeeAllOffers.setVisibility(VISIBLE);
            }
            if (selectedOffer == null) {
                // With no caller choice, the preferred offer from the parsed list is shown; the
                // list is known to be non-empty here.
                selectedOffer = OfferUtils.parseRawOffers(availableOffers).getPreferredOffer().get();
            }
            viewBinding.offerPriceTextView.setText(OfferUtils.getFormattedPrice(selectedOffer));
            if (selectedOffer.getPreviousPrice().isPresent()) {
                // The previous price is present inside this branch, so the empty-string fallback
                // is not reached here.
                final String formattedPreviousPrice = OfferUtils.getFormattedPrice(selectedOffer.getCurrencySymbol(), selectedOffer.getPreviousPrice().or(""));
                viewBinding.offerPreviousPriceTextView.setText(StringUtils.strikethroughText(formattedPreviousPrice));
            }
            viewBinding.offerDescriptionTextView.setText(selectedOffer.getTitle().orNull());
            viewBinding.ctaBuy.setText(OfferUtils.getOfferLabels(selectedOffer, (SkyResources) getResources()).getCTA());
            viewBinding.ctaBuy.setVisibility(VISIBLE);
            // Copies the reassigned parameter into an effectively final local so the click lambda
            // can capture it.
            OfferModel finalSelectedOffer = selectedOffer;
            viewBinding.ctaBuy.setOnClickListener(view -> getOfferCallback().ifPresent(offerSelectionListener -> offerSelectionListener.onOfferCTAPressed(finalSelectedOffer)));
        }

        // Handlers are attached on every call to the freshly inflated buttons. Each one resolves
        // its listener at tap time, not when it is attached.
        viewBinding.ctaPlay.setOnClickListener(view -> getButtonHolderController().ifPresent(ButtonHolderController::onPlayResumeClicked));

        viewBinding.ctaSendToSkybox.setOnClickListener(view -> getButtonHolderController().ifPresent(ButtonHolderController::onSendToSTBClicked));

        viewBinding.ctaSeeAllOffers.setOnClickListener(view -> getActionListener().ifPresent(OnDetailActionListener::onScrollTop));

        viewBinding.imgActionBack.setOnClickListener(view -> getOnSkyActionItemClickListener().ifPresent(skyActionItemClickListener -> skyActionItemClickListener.onActionItemClicked(SkyActionBar.ActionItem.BACK)));
    }

    public void setOnSkyActionItemClickListener(SkyActionBar.OnSkyActionItemClickListener onSkyActionItemClickListener) {
        this.onSkyActionItemClickListener = onSkyActionItemClickListener;
    }

    public Optional<SkyActionBar.OnSkyActionItemClickListener> getOnSkyActionItemClickListener() {
        // Wraps the possibly unset listener so the back handler can skip it when absent.
        return Optional.fromNullable(onSkyActionItemClickListener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
