/*
 * Builds the purchase and playback call-to-action area of a product detail page as a
 * FlexboxLayout, from an asset, optional user options content and a list of offers. setData clears
 * the children, then may add a pre-order block, an entitlement CTA view, and either one
 * coming-soon label or one offer group per offer type. setFlexboxBasisPercent sizes each block and
 * threads a running total of the row width already used, so that side padding lands on the inner
 * edge of partial-width blocks. Inside a group, onOfferSelected stores the chosen offer on the
 * group root's tag, and the group's submit button reads that tag to notify the
 * OfferSelectionListener. The user options content is kept as this view's own tag so that later
 * offer clicks can recover it. setActionListener and setIsSecure also reach an entitlement view
 * that setData has already built.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingUtil;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.databinding.PreOrderViewBinding;
import com.welravel.skystore.core.databinding.ViewOfferEntryBinding;
import com.welravel.skystore.core.databinding.ViewOfferGroupBinding;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.util.time.AndroidTimeFormatter;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.PhysicalFulfilment;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.video.VideoDefinition;
import com.welravel.skystore.presentation.pdp.controllers.ButtonHolderController;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.StringUtils;
import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import java8.util.stream.StreamSupport;

public class PDPCTAView extends FlexboxLayout {

    /**
     * Resolved once at construction, in pixels; calcPadding adds it to one side of a partial-width
     * block.
     */
    private final int HORIZONTAL_PADDING = getResources().getDimensionPixelOffset(R.dimen.spacing_20dp);
    /**
     * Consulted when the send-to-STB buttons are built and again on each submit click, so a lost
     * connection is caught at click time.
     */
    private final ConnectivityChecker connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
    /**
     * Holds the entitlement view from the most recent setData so setActionListener and setIsSecure
     * can update it afterwards; reset does not clear it.
     */
    private PDPEntitlementCTAView pdpEntitlementCTAView;
    private ButtonHolderController actionListener;
    /**
     * Set at the end of setData: the submit button of the last offer group built, otherwise
     * whatever the entitlement view returned, otherwise null.
     */
    private WeakReference<View> lastVisibleCTA;
    private OfferSelectionListener offerCallback;
    /**
     * Defaults to true; while false, setData does not build the entitlement view.
     */
    private boolean isSecure = true;
    /**
     * A field rather than a local because the forEach lambda in fillPreOrderView must update it;
     * it counts the pre-order rows added so far, so only the first row keeps its layout's top
     * margin.
     */
    private int countOfferModel;

    public PDPCTAView(Context context) {
        super(context);
        init();
    }

    public PDPCTAView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PDPCTAView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void setData(final AssetDetailModel assetDetails,
                        final Optional<UserOptionsContent> userOptionsContent,
                        final Optional<OfferModel> preferredOfferModel) {
        // Offers come from the user options content when it is present, otherwise from the asset
        // details.
        setData(assetDetails, userOptionsContent,
                userOptionsContent.isPresent() ? userOptionsContent.get().getOffers() : assetDetails.getOffers(),
                preferredOfferModel);
    }

    public void setData(final AssetDetailModel assetDetails,
                        final Optional<UserOptionsContent> userOptionsContent,
                        final List<OfferModel> offers,
                        final Optional<OfferModel> preferredOfferModel) {

        // Offers are grouped by a type key in insertion order, and the loop further down builds
        // one group per key in that same order.
        LinkedHashMap<String, List<OfferModel>> offersGroup = OfferUtils.parseRawOffers(offers).getOfferGroups();

        if (getChildCount() > 0) {
            reset();
        }

        // Running sum of the flex basis fractions used on the current row; setFlexboxBasisPercent
        // returns it to 0 once a row reaches full width.
        float totalPriority = 0.0F;
        boolean isPurchased = userOptionsContent.isPresent()
                && UserOptionUtils.from(userOptionsContent.get()).getPreferredEntitlement().isPresent();
        boolean hasPreOrderEntitlement =
                userOptionsContent.isPresent()
                        && UserOptionUtils.from(userOptionsContent.get()).hasEntitlementOfAvailability(Availability.PreOrder);

        // The pre-order block needs a PreOrder entitlement and is skipped while the app acts as a
        // player. The inflated layout is attached to this view, and its root is then looked up by
        // id.
        if (hasPreOrderEntitlement && !NavigationController.getInstance().isActAsPlayer()) {

            LinearLayout emptyPreOrderLayout = (LinearLayout) inflate(getContext(), R.layout.empty_linear_vertical, this).findViewById(R.id.root);
            try {
                fillPreOrderView(emptyPreOrderLayout, userOptionsContent.get());
                totalPriority = setFlexboxBasisPercent(emptyPreOrderLayout, R.fraction.pre_order_percent, 0.0F);
            } catch (ParseException e) {
                // On a ParseException the block keeps any rows added before the failure, but it is
                // never sized, so totalPriority stays 0 for the next block.
                e.printStackTrace();
            }
        }

        WeakReference<View> lastCTA = null;
        // The entitlement view needs a preferred entitlement, the secure flag and playable
        // content. It is sized before being added, so it joins the layout with its flex parameters
        // already set.
        if (isPurchased && isSecure && UserOptionUtils.from(userOptionsContent.get()).isPlayable()) {
            pdpEntitlementCTAView = new PDPEntitlementCTAView(getContext());
            if (actionListener != null) {
                pdpEntitlementCTAView.setActionListener(actionListener);
            }
            lastCTA = pdpEntitlementCTAView.setData(userOptionsContent.get());
            totalPriority = setFlexboxBasisPercent(pdpEntitlementCTAView, R.fraction.pdp_cta_percent, totalPriority);
            addView(pdpEntitlementCTAView);
        }

        // When every offer is ComingSoon with one shared release date, a single label replaces the
        // offer groups.
        boolean onlyComingSoon = OfferUtils.containsOnlyOffersOfType(Availability.ComingSoon, offers)
                && OfferUtils.haveSameReleaseDate(offers);

        // With no offers, or while acting as a player, no offer section is built and lastCTA keeps
        // the entitlement view's value.
        if (!offers.isEmpty() && !NavigationController.getInstance().isActAsPlayer()) {
            if (onlyComingSoon) {
                processOnlyComingSoon(assetDetails, offers, totalPriority);
            } else {
                for (String type : offersGroup.keySet()) {
                    ViewOfferGroupBinding binding = fillOfferType(assetDetails, type, offersGroup, isPurchased, preferredOfferModel);
                    // Each group overwrites lastCTA, so the submit button of the last group wins.
                    lastCTA = new WeakReference<View>(binding.offerSubmit);
                    totalPriority = setFlexboxBasisPercent(binding.getRoot(), R.fraction.offer_group_percent, totalPriority);
                }
            }
        }

        // Stores the content, or null, for the offer click handler in fillOfferType to read back.
        setTag(userOptionsContent.orNull());
        lastVisibleCTA = lastCTA;
    }

    /**
     * Reads the release date from the first offer only, which is enough because the caller has
     * checked that all offers share that date. The width total this returns is discarded, since
     * nothing follows the label.
     */
    private void processOnlyComingSoon(final AssetDetailModel assetDetails, final List<OfferModel> offers, float totalPriority) {
        SkyResources resources = (SkyResources) getResources();
        SkyTextView comingSoonLabel = new SkyTextView(getContext());
        AndroidTimeFormatter timeFormatter = new AndroidTimeFormatter();
        comingSoonLabel.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.pdp_vertical_margin));
        comingSoonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((SkyResources) getResources()).getDimension(R.dimen.offer_main_price));
        comingSoonLabel.setTextColor(getResources().getColor(android.R.color.white));

        // Expects the asset type to be present.
        String assetType = assetDetails.getAssetType().get().name();
        // The lookup key joins the asset type's enum name, an underscore and the assetTypeKey
        // string; a null result becomes an empty argument further down.
        final String assetTypeDisplay = resources.getLocalizedString(assetType + "_" + resources.getString(R.string.assetTypeKey));

        String formattedReleaseDate = !TextUtils.isEmpty(offers.get(0).getReleaseDate())
                ? OfferUtils.getFormattedDate(timeFormatter, offers.get(0).getReleaseDate())
                : "";
        // An empty formatted date selects the undated message, otherwise the dated one.
        final int messageId = TextUtils.isEmpty(formattedReleaseDate)
                ? R.string.comingSoonLabel
                : R.string.comingSoonDatedLabel;

        comingSoonLabel.setText(resources.getLocalizedString(
                messageId,
                SkyLocalization.arg(R.string.assetTypeKey, assetTypeDisplay == null ? "" : assetTypeDisplay),
                SkyLocalization.arg(R.string.releaseDateKey, formattedReleaseDate)));

        addView(comingSoonLabel);
        setFlexboxBasisPercent(comingSoonLabel, R.fraction.pre_order_percent, totalPriority);
    }

    public void reset() {
        removeAllViews();
    }

    /**
     * Adds one pre_order_view, attached to the container, for each PreOrder entitlement whose
     * offer has a title. It resets countOfferModel first, so the margin rule restarts on each
     * call.
     */
    private void fillPreOrderView(ViewGroup layoutPreOrderContainer, UserOptionsContent userOptionsContent) throws ParseException {
        SkyResources resources = (SkyResources) getResources();
        AndroidTimeFormatter timeFormatter = new AndroidTimeFormatter();
        countOfferModel = 0;
        UserOptionUtils.from(userOptionsContent).entitlementsForAvailability(Availability.PreOrder)
                .filter(e -> e.getOffer().isPresent() && e.getOffer().get().getTitle().isPresent())
                .map(e -> e.getOffer().get())
                .forEach(offer -> {
                    PreOrderViewBinding preOrderView = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.pre_order_view, layoutPreOrderContainer, true);
                    // Rows after the first get an extra top margin taken from resources.
                    if (countOfferModel != 0) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) preOrderView.preOrderRootLayout.getLayoutParams();
                        layoutParams.topMargin = (int) resources.getDimension(R.dimen.pdp_pre_order_margin_top);
                    }
                    preOrderView.preOrderTitle.setText(resources.getString(R.string.preOrderTitle, offer.getTitle().get()));

                    Optional<Entitlement> preferredSendToStbEntitlement = UserOptionUtils.from(userOptionsContent).getPreferredEntitlementFor(UserOptionUtils.EntitlementActionType.SendToSTB);

                    // The STB button and its message show only while connected and when the
                    // preferred SendToSTB entitlement allows sending.
                    if (connectivityChecker.isConnected() && preferredSendToStbEntitlement.isPresent() && preferredSendToStbEntitlement.get().canSendToStb()) {
                        preOrderView.ctaStbPre.setVisibility(VISIBLE);
                        preOrderView.preOrderStbMessage.setVisibility(VISIBLE);
                        preOrderView.ctaStbPre.setOnClickListener(v -> actionListener.onSendToSTBClicked());
                    }

                    // The digital row uses the HD definition's text and an empty title, which
                    // selects the digital release string in inflateAndPopulateReleaseDateView.
                    String definitionDigital = offer.getDefinition(VideoDefinition.HD).toString();
                    inflateAndPopulateReleaseDateView(timeFormatter, resources, preOrderView.formatReleaseDateContainer, offer.getReleaseDate(), "", definitionDigital);
                    // A second row is added for a titled physical fulfilment; its release date is
                    // passed as null when absent.
                    if (offer.getPhysicalFulfilment().isPresent() && offer.getPhysicalFulfilment().get().getTitle().isPresent()) {
                        PhysicalFulfilment pf = offer.getPhysicalFulfilment().get();
                        String releaseDate = pf.getReleaseDate().isPresent() ? pf.getReleaseDate().get() : null;
                        inflateAndPopulateReleaseDateView(timeFormatter, resources, preOrderView.formatReleaseDateContainer, releaseDate, pf.getTitle().get(), "");
                    }
                    countOfferModel++;
                });
    }

    /**
     * Inflates without attaching so the TextView itself is returned, then adds it explicitly. An
     * empty title picks preOrderReleaseDigital and a non-empty one picks preOrderRelease.
     */
    private void inflateAndPopulateReleaseDateView(AndroidTimeFormatter timeFormatter, SkyResources resources, ViewGroup releaseDateContainer, String offer, String title, String definitionDigital) {
        TextView preOrderReleaseDate = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pre_order_release_date_view, releaseDateContainer, false);
        String release = OfferUtils.getReleaseDateText(timeFormatter, resources, TextUtils.isEmpty(title) ? R.string.preOrderReleaseDigital : R.string.preOrderRelease, offer, title, definitionDigital);
        preOrderReleaseDate.setText(release);
        releaseDateContainer.addView(preOrderReleaseDate);
    }

    private ViewOfferGroupBinding fillOfferType(AssetDetailModel parentAsset, String key,
                                                LinkedHashMap<String, List<OfferModel>> offersByType,
                                                boolean isPurchased, Optional<OfferModel> preferredOffer) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The group is attached to this view at once; the caller sets its flex parameters
        // afterwards.
        ViewOfferGroupBinding binding = DataBindingUtil.inflate(inflater, R.layout.view_offer_group, this, true);

        List<OfferModel> offers = offersByType.get(key);
        // Only enabled buttons are recorded, so onOfferSelected never checks or activates a
        // disabled entry.
        List<WeakReference<AppCompatRadioButton>> radioButtons = new ArrayList<>(offers.size());
        int actualOfferPosition = 0;

        for (OfferModel offer : offers) {

            ViewOfferEntryBinding entry = drawOfferEntry(inflater,
                    binding.offerGroup, offer, offers.size() == 1);

            // This first listener only updates the selection. The posted runnable later swaps in a
            // listener that also notifies offerCallback, so any click handled before the post
            // runs, such as the initial selection, does not report an offer update.
            entry.button.setOnClickListener(v -> onOfferSelected(binding, radioButtons, v));

            // Once the entry is laid out, the click also notifies the listener about the selected offer
            entry.button.post(() -> entry.button.setOnClickListener(view -> {
                if (view.getParent() != null && view.isEnabled()) {
                    onOfferSelected(binding, radioButtons, view);
                    // The listener is told only when the click leaves the button checked and the
                    // user has not purchased the asset.
                    if (((Checkable) view).isChecked() && !isPurchased) {
                        Optional<UserOptionsContent> content = Optional.fromNullable(getTag() != null ? (UserOptionsContent) getTag() : null);
                        if (offerCallback != null) {
                            offerCallback.onOfferUpdated(parentAsset, offer, content);
                        }
                    }
                }
            }));
            // Defaults to 0. When several offers match, the last match wins, and indexOf gives the
            // first position of an equal offer.
            if (offer.isPreferred() || (preferredOffer.isPresent() && preferredOffer.get().equals(offer))) {
                actualOfferPosition = offers.indexOf(offer);
            }
            if (entry.button.isEnabled()) {
                radioButtons.add(new WeakReference<>(entry.button));
            }
        }
        // The price guarantee link shows when OfferUtils finds PreOrder or ComingSoon among the
        // group's offers.
        boolean isPreOrder = OfferUtils.containsAvailability(offers, Availability.PreOrder, Availability.ComingSoon);
        binding.aboutPreOrder.setVisibility(isPreOrder ? VISIBLE : GONE);
        binding.aboutPreOrder.setOnClickListener(v -> getContext().startActivity(NavigationController.getSkyGenericDialogIntent(getContext(), R.string.preOrderPriceGuarantee, R.string.preOrderPriceBody, AlertType.INFO)));

        // On phones the submit button is a quarter of the screen width: for a 1080 px screen, 1080
        // / 2 = 540, and the width set is 540 / 2 = 270.
        if (!ViewUtils.isTablet(getContext())) {

            int width = ViewUtils.getScreenWidth(binding.offerSubmit.getContext()) / 2;
            binding.offerSubmit.getLayoutParams().width = width / 2;
        }

        // The offer comes from the group root's tag set by onOfferSelected, so nothing is sent
        // before a selection exists. When offline, a network error dialog is shown instead.
        binding.offerSubmit.setOnClickListener(v -> {
            if (connectivityChecker.isConnected()) {
                if (offerCallback != null && binding.getRoot().getTag() != null) {
                    offerCallback.onOfferCTAPressed((OfferModel) binding.getRoot().getTag());
                }
            } else {
                getContext().startActivity(NavigationController.getSkyGenericDialogIntent(getContext(),
                        R.string.errorCannotConnectToSkystore,
                        R.string.genericANetworkConnectionIsRequired, AlertType.ERROR));
            }
        });

        // Sets the initial selection by clicking the offerGroup child at the chosen offer's index.
        // This relies on offerGroup's children matching the offers in order, one entry each.
        binding.offerGroup.getChildAt(actualOfferPosition).performClick();
        return binding;
    }

    /**
     * Adds one entry to viewGroup. unicalOffer, set when the group has a single offer, hides its
     * radio button. The offer is stored on the button's tag, where onOfferSelected reads it.
     */
    private ViewOfferEntryBinding drawOfferEntry(LayoutInflater inflater,
                                                 ViewGroup viewGroup,
                                                 OfferModel offer,
                                                 boolean unicalOffer) {
        ViewOfferEntryBinding binding = DataBindingUtil
                .inflate(inflater, R.layout.view_offer_entry, viewGroup, true);
        binding.setOffer(offer);

        SkyResources skyResources = (SkyResources) getResources();
        AndroidTimeFormatter timeFormatter = new AndroidTimeFormatter();
        // PreOrder and ComingSoon offers both get the digital release line.
        boolean preAvailability = (offer.getAvailability() == Availability.PreOrder
                || offer.getAvailability() == Availability.ComingSoon);

        if (preAvailability) {
            final String digitalDefinition = offer.getDefinition(VideoDefinition.HD)
                    .toString();
            final String availability = OfferUtils.getDigitalReleaseDateText(
                    timeFormatter,
                    skyResources,
                    R.string.preOrderReleaseDigital,
                    offer.getReleaseDate(),
                    digitalDefinition);
            binding.offerEntryDigitalAvailability.setText(availability);
            binding.offerEntryDigitalAvailability.setVisibility(VISIBLE);
        }

        // The physical line needs physical fulfilment plus either early digital release or
        // pre-availability, and then also a fulfilment title.
        if (offer.hasPhysicalFulfilment() && (offer.isEarlyDigitalRelease() || preAvailability)) {
            PhysicalFulfilment pf = offer.getPhysicalFulfilment().get();

            if (pf.getTitle().isPresent()) {
                String releaseDate = pf.getReleaseDate().isPresent()
                        ? pf.getReleaseDate().get()
                        : null;
                final String availability = OfferUtils.getReleaseDateText(timeFormatter,
                                skyResources,
                                R.string.preOrderRelease, releaseDate, pf.getTitle().get());
                binding.offerEntryPhysicalAvailability.setText(availability);
                binding.offerEntryPhysicalAvailability.setVisibility(VISIBLE);
            }
        }

        // The strikethrough previous price is set only when one exists; otherwise the layout's own
        // text stays.
        if (offer.getPreviousPrice().isPresent()) {
            binding.previousPrice.setText(StringUtils.strikethroughText(OfferUtils.getFormattedPreviousPrice(offer)));
        }

        binding.setOfferLabel(OfferUtils.getOfferLabels(offer, skyResources));

        // Clicking anywhere on the row forwards to the radio button, so the whole entry acts as
        // one selector.
        binding.radioEntry.setOnClickListener(view -> binding.button.performClick());
        binding.button.setVisibility(unicalOffer
                ? GONE
                : VISIBLE);
        binding.button.setTag(offer);
        return binding;
    }

    /**
     * Walks the recorded buttons, skipping cleared references. It checks and activates the parent
     * of only the clicked button and unchecks the rest. For the clicked one it rebinds the group's
     * offer, label and previous price, and stores the offer on the root tag for the submit button.
     */
    private void onOfferSelected(ViewOfferGroupBinding binding,
                                 List<WeakReference<AppCompatRadioButton>> radioButtons,
                                 View view) {
        StreamSupport.stream(radioButtons)
                .filter(id -> id != null && id.get() != null)
                .forEach(id -> {
                    boolean isTargetButton = id.get().equals(view);
                    id.get().setChecked(isTargetButton);
                    ((View) (id.get().getParent())).setActivated(isTargetButton);

                    if (isTargetButton) {
                        OfferModel offer = (OfferModel) view.getTag();
                        binding.getRoot().setTag(offer);
                        binding.setOffer(offer);

                        binding.setOfferLabel(OfferUtils.getOfferLabels(offer, (SkyResources) getResources()));

                        // The formatted price is built with an empty fallback; the strikethrough
                        // text is used only when a previous price exists, otherwise the text is
                        // cleared to null.
                        String formattedPreviousPrice = OfferUtils.getFormattedPrice(offer.getCurrencySymbol(),
                                offer.getPreviousPrice().or(""));
                        binding.selectedPreviousPrice.setText(offer.getPreviousPrice().isPresent()
                                ? StringUtils.strikethroughText(formattedPreviousPrice)
                                : null);
                    }
                });
    }

    /**
     * Read at click time, so it may be set before or after setData.
     */
    public void setOnOfferSelectionListener(OfferSelectionListener listener) {
        offerCallback = listener;
    }

    /**
     * Replaces the view's layout params with MATCH_PARENT ones plus a flex basis read as a
     * fraction of 1, then returns the new running total. Two half-width blocks: the first sees
     * total 0, gets right padding and returns 0.5; the second sees 0.5, gets left padding and
     * returns 1.0, reset to 0. A full-width block gets no padding and returns 0.
     */
    private float setFlexboxBasisPercent(View view, int flexBasisFraction, float totalPriority) {

        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setFlexBasisPercent(getResources().getFraction(flexBasisFraction, 1, 1));
        view.setLayoutParams(lp);

        if (lp.getFlexBasisPercent() < 1.0f && totalPriority < 1.0f) {
            calcPadding(view, totalPriority);
        }

        final float total = totalPriority + lp.getFlexBasisPercent();
        return total >= 1.0f ? 0.0f : total;
    }

    /**
     * Adds to the existing padding instead of replacing it, so calling it twice on one view
     * doubles the gap. A block starting in the left half pads its right side, and any other block
     * pads its left side.
     */
    private void calcPadding(View view, float totalPriority) {
        view.setPadding(
                view.getPaddingLeft() + (totalPriority < 0.5f ? 0 : HORIZONTAL_PADDING),
                view.getPaddingTop(),
                view.getPaddingRight() + (totalPriority < 0.5f ? HORIZONTAL_PADDING : 0),
                view.getPaddingBottom());
    }

    /**
     * While disabled, every touch is intercepted, so the child buttons receive none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isEnabled();
    }

    /**
     * Kept for entitlement views built by later setData calls and forwarded to the current one.
     */
    @Deprecated
    public void setActionListener(ButtonHolderController actionListener) {
        this.actionListener = actionListener;
        if (pdpEntitlementCTAView != null) {
            pdpEntitlementCTAView.setActionListener(actionListener);
        }
    }

    /**
     * Returns null when setData produced no CTA or has not run yet.
     */
    public WeakReference<View> getLastVisibleCTA() {
        return lastVisibleCTA;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * false hides an existing entitlement view, and true leaves its visibility unchanged. The flag
     * also decides whether the next setData builds one.
     */
    public void setIsSecure(boolean isSecure) {
        this.isSecure = isSecure;
        if (pdpEntitlementCTAView != null) {
            pdpEntitlementCTAView.setVisibility(isSecure
                    ? pdpEntitlementCTAView.getVisibility()
                    : GONE);
        }
    }
}
