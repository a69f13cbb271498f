/*
 * Builds the call-to-action area of a product detail page from a user's options. setData inflates
 * a bound layout into this view in one pass. It then shows or hides the play/resume button, its
 * progress bar, the offer description, the expiry and pre-order messages, and a send-to-STB
 * button. It returns a weak reference to the play button, or null when nothing is playable. Clicks
 * go to the listener stored by setActionListener, which is read only at click time, so it may be
 * set before or after setData.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.databinding.PdpEntitlementCtaViewBinding;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.core.util.time.AndroidTimeFormatter;
import com.welravel.skystore.core.util.time.EntitlementUtils;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.PhysicalFulfilment;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.EntitlementContent;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.presentation.pdp.listeners.OnButtonHolderActions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.lang.ref.WeakReference;
import java.util.List;

import java8.util.stream.StreamSupport;

public class PDPEntitlementCTAView extends FrameLayout {

    /**
     * Read inside the click lambdas when a click happens; while null, clicks on play and
     * send-to-STB do nothing.
     */
    private OnButtonHolderActions actionListener;

    public PDPEntitlementCTAView(Context context) {
        super(context);
    }

    public PDPEntitlementCTAView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDPEntitlementCTAView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout is inflated with attachToParent true, so it becomes a child of this FrameLayout
     * before any field is filled in.
     */
    public WeakReference<View> setData(UserOptionsContent userOptionsContent) {

        //Layout Binding
        PdpEntitlementCtaViewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.pdp_entitlement_cta_view, this, true);

        //Init
        SkyResources resources = (SkyResources) getResources();
        // Stays null unless the playable branch below runs, so callers must handle a null return.
        WeakReference<View> playButtonRef = null;
        ConnectivityChecker connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
        UserOptionUtils entitlementsHelper = UserOptionUtils.from(userOptionsContent);
        boolean isPlayable = entitlementsHelper.isPlayable();

        if (isPlayable) {
            // Reached only when isPlayable is true, and the Optional is unwrapped without a
            // presence check.
            Entitlement pe = entitlementsHelper.getPreferredEntitlementFor(UserOptionUtils.EntitlementActionType.Play).get();
            EntitlementContent pec = pe.getContent();
            Optional<EntitlementContent> resume = pec.getResume();
            AssetProgress ap = AssetProgress.getProgress(pec);

            //Display the entitlement offer
            if (!userOptionsContent.getOffers().isEmpty()) {
                String entitlementTypeVerb = null;
                String entitlementOfferType = null;
                // A missing type-specific verb string raises NotFoundException, which is logged
                // here and leaves the verb null; that hides the offer description below.
                try {
                    entitlementTypeVerb = getEntitlementTypeConjugatedVerb(resources, pe);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                if (pe.getOffer().isPresent()) {
                    // Null when there is no offer or the offer has no title, which also hides the
                    // description.
                    entitlementOfferType = pe.getOffer().get().getTitle().isPresent() ? pe.getOffer().get().getTitle().get() : null;
                }

                // Both the verb and the title must be non-empty; otherwise the text is made
                // INVISIBLE, which still reserves its space, unlike GONE.
                if (!TextUtils.isEmpty(entitlementTypeVerb) && !TextUtils.isEmpty(entitlementOfferType)) {
                    binding.entitlementOfferType.setText(resources.getLocalizedString(
                            R.string.entitlementTypeDescriptionConjugatedVerb,
                            SkyLocalization.arg(R.string.entitlementTypeConjugatedVerbKey, entitlementTypeVerb),
                            SkyLocalization.arg(R.string.entitlementOfferTypeKey, entitlementOfferType)));
                    binding.entitlementOfferType.setVisibility(View.VISIBLE);
                } else {
                    binding.entitlementOfferType.setVisibility(View.INVISIBLE);
                }

                boolean isLandscape = ScreenSizeModule.isLandscape(resources);
                // Passing resource id 0 clears the background, so the rounded light-blue panel
                // appears only in landscape.
                int backgroundId = isLandscape ? R.drawable.light_blue_rounded_background : 0;
                binding.pdpPaddingContainer.setBackgroundResource(backgroundId);

            }
            //Hide the entitlement offer
            else {
                binding.entitlementOfferType.setVisibility(View.INVISIBLE);
                // alignLeft then sets the offer text to GONE, so in this no-offer path it takes no
                // space at all.
                alignLeft(binding);
            }

            //Play button
            binding.ctaPlay.setVisibility(View.VISIBLE);
            playButtonRef = new WeakReference<>(binding.ctaPlay);
            // hasProgress chooses both the Resume or Play label and whether the progress bar is
            // visible.
            boolean hasProgress = ap.hasProgress(pec.getAsset().getAssetType().get());
            String ctaPlayText = resources.getString(hasProgress ? R.string.btnResume : R.string.play);

            //Set the bar below the play button if there is progress
            setProgressBar(pec, binding, hasProgress, ap);

            //Update the button text if its an episode to display season and episode number
            if (resume.isPresent()) {
                EntitlementContent resumeEntitlementContent = resume.get();
                CatalogSectionType catalogSectionType = resumeEntitlementContent.getAsset().getCatalogSection().get();
                AssetType containingAssetType = resumeEntitlementContent.getContainingAssetType();

                // The season and episode suffix is added only for an episode in the Entertainment
                // section. For season 2, episode 5 with progress, the label becomes the btnResume
                // text followed by pdpPlaySeasonEp filled with 2 and 5.
                if (AssetType.Episode.equals(containingAssetType) && catalogSectionType.equals(CatalogSectionType.Entertainment)) {
                    AssetDetailModel resumeAsset = resumeEntitlementContent.getAsset();
                    int seasonNumber = resumeAsset.getSeasonNumber();
                    int episodeNumber = resumeAsset.getNumber();

                    ctaPlayText += resources.getLocalizedString(
                            R.string.pdpPlaySeasonEp,
                            SkyLocalization.arg(R.string.seasonNumberKey, seasonNumber),
                            SkyLocalization.arg(R.string.episodeItemNumberKey, episodeNumber));
                }
            }

            //Play button label
            binding.ctaPlay.setText(ctaPlayText);

            //Play button actions
            binding.ctaPlay.setOnClickListener(v -> {
                // The null check lets the button be clicked safely before a listener is attached.
                if (actionListener != null) {
                    actionListener.onPlayResumeClicked();
                }
            });

            //Display expiry label
            Spanned expiryLabel = EntitlementUtils.getExpiryLabel(resources, pe,
                    DownloadsRepositoryModule.downloadsRepository().getDownloadForId(pe.getAssetId()));

            // The label is built from the entitlement and any download record for the same asset
            // id; a null label collapses the message with GONE.
            if (expiryLabel != null) {
                binding.expiryMessage.setText(expiryLabel);
                // The content description is copied from the shown text so screen readers announce
                // the same label.
                binding.expiryMessage.setContentDescription(binding.expiryMessage.getText());
                binding.expiryMessage.setVisibility(View.VISIBLE);
            } else {
                binding.expiryMessage.setVisibility(View.GONE);
            }

            //Display pre-order label
            List<Entitlement> edrEntitlements = entitlementsHelper.getEDREntitlements();
            if (!edrEntitlements.isEmpty()) {
                final StringBuilder sb = new StringBuilder();

                StreamSupport.stream(edrEntitlements).forEach(entitlement -> {

                    // Offer, physical fulfilment and title are unwrapped without checks. Only the
                    // release date may be absent, and then null is passed on to the formatter.
                    PhysicalFulfilment pf = entitlement.getOffer().get().getPhysicalFulfilment().get();
                    String releaseDate = pf.getReleaseDate().orNull();
                    String edrTitle = pf.getTitle().get();

                    sb.append(OfferUtils.getReleaseDateText(new AndroidTimeFormatter(), resources, R.string.preOrderRelease, releaseDate, edrTitle));
                    // Each entry ends with a newline; trim removes the last one. If every entry is
                    // blank, the trimmed text is empty and the message is hidden.
                    sb.append("\n");
                });

                if (sb.toString().trim().length() > 0) {
                    binding.preOrderMessage.setText(sb.toString().trim());
                    binding.preOrderMessage.setVisibility(View.VISIBLE);
                } else {
                    binding.preOrderMessage.setVisibility(View.GONE);
                }
            } else {
                binding.preOrderMessage.setVisibility(View.GONE);
            }

        } else {
            // When nothing is playable, only the play button and expiry message are hidden; the
            // offer text and pre-order message keep their layout defaults.
            binding.ctaPlay.setVisibility(View.GONE);
            binding.expiryMessage.setVisibility(View.GONE);
        }


        //Send to STB
        Optional<Entitlement> downloadNOrPlayableEntitlement = entitlementsHelper.getPreferredEntitlementFor(UserOptionUtils.EntitlementActionType.SendToSTB);
        // Connectivity is checked once, when setData runs. The button is shown only if the device
        // is online and a preferred SendToSTB entitlement exists that allows sending.
        if ((connectivityChecker.isConnected() && downloadNOrPlayableEntitlement.isPresent() && downloadNOrPlayableEntitlement.get().canSendToStb())) {
            binding.ctaStb.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onSendToSTBClicked();
                }
            });
            binding.ctaStbContainer.setVisibility(View.VISIBLE);
            binding.ctaStb.setVisibility(View.VISIBLE);
        } else {
            // Hiding the container also hides the button inside it, so ctaStb itself is left
            // unchanged here.
            binding.ctaStbContainer.setVisibility(View.GONE);
        }
        return playButtonRef;
    }

    /**
     * Boxset containers never show the bar. Otherwise the percentage is truncated to an int, for
     * example 42.9 becomes 42, and the value is set even while the bar is hidden.
     */
    private void setProgressBar(EntitlementContent movieEntitlement, PdpEntitlementCtaViewBinding binding, boolean hasProgress, AssetProgress ap) {
        if (AssetType.Boxset.equals(movieEntitlement.getContainingAssetType())) {
            binding.prgMovie.setVisibility(GONE);
        } else {
            binding.prgMovie.setVisibility(hasProgress ? VISIBLE : GONE);
            binding.prgMovie.setProgress((int) ap.getProgressPercentage());
        }
    }

    /**
     * Builds a resource key from the entry name of the description string, then "_", then the
     * entitlement type. That gives "entitlementTypeDescriptionConjugatedVerb_" followed by the
     * type, which is then looked up as a localized string.
     */
    private String getEntitlementTypeConjugatedVerb(SkyResources resources, Entitlement entitlement) throws Resources.NotFoundException {
        String entitlementVerb = resources.getResourceEntryName(R.string.entitlementTypeDescriptionConjugatedVerb);
        String entitlementTypeVerb = entitlementVerb + "_" + entitlement.getType();
        return resources.getLocalizedString(entitlementTypeVerb);
    }

    /**
     * Removes the min height, background, padding and top margins so the play button sits flush
     * left when no offer is shown. The casts require LinearLayout parents for the padding
     * container and offer text, and a FlexboxLayout parent for the play container.
     */
    private void alignLeft(PdpEntitlementCtaViewBinding binding) {
        binding.entitlementOfferType.setVisibility(GONE);
        binding.pdpPaddingContainer.setMinimumHeight(0);
        binding.pdpPaddingContainer.setBackgroundResource(0);
        binding.pdpPaddingContainer.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) binding.pdpPaddingContainer.getLayoutParams();
        llp.topMargin = 0;
        // Layout params are set back on the view so the margin change is picked up on the next
        // layout pass.
        binding.pdpPaddingContainer.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) binding.entitlementOfferType.getLayoutParams();
        llp.topMargin = 0;
        binding.entitlementOfferType.setLayoutParams(llp);

        // FLEX_START packs the buttons at the start of the row instead of the layout's own
        // justification.
        binding.pdpFlexContainer.setJustifyContent(JustifyContent.FLEX_START);

        FlexboxLayout.LayoutParams flp = (FlexboxLayout.LayoutParams) binding.ctaPlayContainer.getLayoutParams();
        flp.leftMargin = 0;
        binding.ctaPlayContainer.setLayoutParams(flp);

        binding.expiryMessage.setGravity(Gravity.LEFT);
        binding.preOrderMessage.setGravity(Gravity.LEFT);
    }

    public void setActionListener(OnButtonHolderActions actionListener) {
        this.actionListener = actionListener;
    }
}
