/*
 * Builds the product-page footer from an asset, the user's optional entitlements and the offers on
 * sale. It fills four expanding sections: about pre-order, ways to watch, delivery and about
 * offers. setData is the single entry point: it works out whether the user holds any entitlement
 * and whether one is pre-order or coming soon, builds each section's text, and hides any section
 * whose text comes out empty. Ways-to-watch lines come from an enum whose entries test either the
 * offers (before purchase) or the entitlements (after purchase). Their embedded links call back
 * into this view, so the compatible-devices listener must be set before such a link can be tapped.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.WebExternalActivity;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.UserOptionUtils;
import com.welravel.skystore.core.view.widget.ExpandingTextView;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.video.LanguageTrack;
import com.welravel.skystore.models.user.video.VideoDefinition;
import com.welravel.skystore.presentation.pdp.listeners.OnCompatibleDevice;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

public class PDPFooterView extends LinearLayout {
    private ExpandingTextView aboutPreOrderContainer;
    private ExpandingTextView waysToWatchContainer;
    private ExpandingTextView deliveryContainer;
    private ExpandingTextView aboutOfferContainer;
    /**
     * Read only when a compatible-devices link inside a ways-to-watch message is tapped, through
     * WaysToWatchArguments.getSpanArgument.
     */
    private OnCompatibleDevice actionClickCompatibleDevice;

    public PDPFooterView(Context context) {
        this(context, null);
    }

    public PDPFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends in init, so the four containers are looked up once per instance,
     * before setData can run.
     */
    public PDPFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnCompatibleDeviceListener(OnCompatibleDevice onCompatibleDevice) {
        this.actionClickCompatibleDevice = onCompatibleDevice;
    }

    public PDPFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Attaches the pdp_footer layout to this view, so the findViewById calls below resolve the
        // containers from that layout.
        inflate(context, R.layout.pdp_footer, this);

        SkyPreferencesModule.skyPreferences();

        aboutPreOrderContainer = (ExpandingTextView) findViewById(R.id.about_pre_order_container);
        waysToWatchContainer = (ExpandingTextView) findViewById(R.id.ways_to_watch_container);
        deliveryContainer = (ExpandingTextView) findViewById(R.id.delivery_container);
        aboutOfferContainer = (ExpandingTextView) findViewById(R.id.about_offer_container);
    }

    public void setData(AssetDetailModel assetModel, Optional<UserOptionsContent> optUserOptions, List<OfferModel> availableOffers) {
        // An empty entitlement list counts the same as absent options, so the pre-purchase rules,
        // which look at availableOffers, apply in both cases.
        final boolean hasUserOptions = optUserOptions.isPresent() && !optUserOptions.get().getEntitlements().isEmpty();
        // The pre-order flag needs real entitlements: it is false whenever hasUserOptions is
        // false, even if the offers are pre-order.
        final boolean isPreOrder = hasUserOptions && UserOptionUtils.from(optUserOptions.get()).hasEntitlementOfAvailability(Availability.PreOrder, Availability.ComingSoon);
        final String aboutPreOrderText = generateAboutPreOrder(isPreOrder);
        setExpandableContainer(aboutPreOrderText, aboutPreOrderContainer, R.string.aboutPreOrderTitle, R.id.about_pre_order_text);

        final List<WaysToWatchMessages> waysToWatchMessages = generateWaysToWatch(hasUserOptions, optUserOptions, availableOffers);
        renderWaysToWatch(waysToWatchMessages);
        // Languages are taken from every offer on the asset, not from availableOffers, so they are
        // listed whether or not the user has bought the title.
        processAudioCC(assetModel.getOffers());

        final String deliveryMessage = generateDelivery(hasUserOptions, optUserOptions, availableOffers);
        setExpandableContainer(deliveryMessage, deliveryContainer, R.string.deliveryTitle, R.id.delivery_text);

        final String aboutOffers = generateAboutOffers(assetModel, availableOffers);
        setExpandableContainer(aboutOffers, aboutOfferContainer, R.string.aboutOffersTitle, R.id.on_offer_text);

        // Exactly one section is opened initially: pre-order when any entitlement is pre-order or
        // coming soon, otherwise ways to watch, even if that section was set to GONE above.
        final ExpandingTextView toExpand = isPreOrder ? aboutPreOrderContainer : waysToWatchContainer;
        toExpand.setStartExpanded(true);
    }

    private String generateAboutPreOrder(boolean isPreOrder) {
        // Returning null makes setExpandableContainer hide the pre-order section.
        return !isPreOrder ? null : getResources().getString(R.string.aboutPreOrderMessage);
    }

    private void processAudioCC(List<OfferModel> offers) {
        final String separator = getResources().getString(R.string.defaultSeparator);

        // One list of tracks per offer; processTracks flattens these lists and removes duplicates.
        final List<List<LanguageTrack>> availableAudioTracks = StreamSupport.stream(offers).map(offer -> offer.getOptions().getAvailableAudioList()).collect(Collectors.toList());
        String formattedAudioValues = processTracks(separator, availableAudioTracks);

        final List<List<LanguageTrack>> availableSubtitleTracks = StreamSupport.stream(offers).map(offer -> offer.getOptions().getAvailableSubtitlesList()).collect(Collectors.toList());
        String formattedSubtitleValues = processTracks(separator, availableSubtitleTracks);

        final View audioCCContainer = waysToWatchContainer.findViewById(R.id.waysToWatchAudioCCContainer);
        // When neither audio nor subtitle labels exist, the whole audio/CC block is hidden and the
        // per-row filling is skipped.
        if (TextUtils.isEmpty(formattedAudioValues) && TextUtils.isEmpty(formattedSubtitleValues)) {
            audioCCContainer.setVisibility(GONE);
            return;
        } else {
            audioCCContainer.setVisibility(VISIBLE);
        }
        fillAudioCCContainer(formattedAudioValues, audioCCContainer.findViewById(R.id.waysToWatchAudioContainer), R.id.waysToWatchAudioValues);
        fillAudioCCContainer(formattedSubtitleValues, audioCCContainer.findViewById(R.id.waysToWatchCCContainer), R.id.waysToWatchCCValues);
    }

    /**
     * Shows one row, audio or CC, with its joined labels, or hides that row when its text is
     * empty, so one list can show without the other.
     */
    private void fillAudioCCContainer(String formattedValues, View audioContainer, int valueId) {
        if (!TextUtils.isEmpty(formattedValues)) {
            audioContainer.setVisibility(VISIBLE);
            ((SkyTextView) audioContainer.findViewById(valueId)).setText(formattedValues);
        } else {
            audioContainer.setVisibility(GONE);
        }
    }

    /**
     * Flattens labels in offer order, keeps the first occurrence of each through distinct(), then
     * joins them. Example: offers with tracks [English, French] and [English, German] give the
     * labels English, French, German, joined with the separator resource.
     */
    private String processTracks(String separator, List<List<LanguageTrack>> availableSubtitleTracks) {
        List<String> flatAudioTracks = new ArrayList<>();
        for (List<LanguageTrack> tracks : availableSubtitleTracks) {
            flatAudioTracks.addAll(StreamSupport.stream(tracks).map(LanguageTrack::getLabel).collect(Collectors.toList()));
        }
        return StringUtils.injectSeparator(separator, StreamSupport.stream(flatAudioTracks).distinct().collect(Collectors.toList()));
    }

    private void setExpandableContainer(final String aboutPreOrderText, final ExpandingTextView expandingView, final int titleRes, final int textViewId) {
        // Null and empty text both hide the container; any other text makes it visible with that
        // body.
        final boolean visible = !TextUtils.isEmpty(aboutPreOrderText);
        if (visible) {
            setExpandableValue(aboutPreOrderText, expandingView, titleRes, textViewId);
        } else {
            expandingView.setVisibility(GONE);
        }
    }

    /**
     * Walks the enum in declaration order, so messages keep that order. Holding entitlements
     * switches every check to the post-purchase rules. Before purchase, LinkedAccountSTB never
     * qualifies, because isPrePurchaseValid falls to its default false branch for it.
     */
    private List<WaysToWatchMessages> generateWaysToWatch(boolean hasUserOptions, Optional<UserOptionsContent> optUserOptions, List<OfferModel> availableOffers) {
        final List<WaysToWatchMessages> result = new ArrayList<>();
        for (WaysToWatchMessages message : WaysToWatchMessages.values()) {
            if (hasUserOptions) {
                if (message.isPostPurchaseValid(optUserOptions.get())) {
                    result.add(message);
                }
            } else {
                if (message.isPrePurchaseValid(availableOffers)) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    /**
     * Each message pairs a string resource with the link argument embedded in it. Membership is
     * decided per entry by the two validity checks below.
     */
    private enum WaysToWatchMessages {
        DeviceLimit(R.string.waysToWatch, WaysToWatchArguments.CompatibleDevices),
        RentalOnly(R.string.waysToWatchTVOD, WaysToWatchArguments.CompatibleDevices),
        HDContent(R.string.waysToWatchHD, WaysToWatchArguments.CompatibleDevices),
        LinkedAccountSTB(R.string.waysToWatchStb, WaysToWatchArguments.LinkAccount);

        private final int messageStringResID;
        private final WaysToWatchArguments waysToWatchArgument;

        WaysToWatchMessages(int messageStringResID, WaysToWatchArguments waysToWatchArguments) {
            this.messageStringResID = messageStringResID;
            this.waysToWatchArgument = waysToWatchArguments;
        }

        private int get() {
            return messageStringResID;
        }

        private LocalizationLabels.SpanArgument getSpanArgument(PDPFooterView view) {
            return waysToWatchArgument.getSpanArgument(view);
        }

        /**
         * Offer-based rules: any EST offer gives the device-limit message, offers that are all
         * TVOD give the rental message, and any HD offer gives the HD message.
         */
        private boolean isPrePurchaseValid(List<OfferModel> availableOffers) {
            switch (this) {
                case DeviceLimit:
                    return OfferUtils.containsType(OfferType.EST, availableOffers);
                case RentalOnly:
                    return OfferUtils.containsOnlyOffersOfType(OfferType.TVOD, availableOffers);
                case HDContent:
                    return OfferUtils.containsDefinition(VideoDefinition.HD, availableOffers);
                default:
                    return false;
            }
        }

        /**
         * Same rules as isPrePurchaseValid, applied to owned entitlements instead of offers, plus
         * the set-top-box link case.
         */
        private boolean isPostPurchaseValid(UserOptionsContent userOptions) {
            switch (this) {
                case DeviceLimit:
                    return UserOptionUtils.from(userOptions).hasEntitlementsOfType(OfferType.EST);
                case RentalOnly:
                    return UserOptionUtils.from(userOptions).hasOnlyEntitlementsOfType(OfferType.TVOD);
                case HDContent:
                    return UserOptionUtils.from(userOptions).hasDefinition(VideoDefinition.HD);
                case LinkedAccountSTB: {
                    final Optional<Entitlement> optEntitlement = UserOptionUtils.from(userOptions).getPreferredEntitlementFor(UserOptionUtils.EntitlementActionType.SendToSTB);
                    // Shown only when the preferred send-to-box entitlement exists, carries
                    // send-to-box specs, and reports its account as not OK, which is the case the
                    // link-account prompt is for.
                    return optEntitlement.isPresent() && optEntitlement.get().getCanSendToStbSpecs().isPresent() && !optEntitlement.get().getCanSendToStbSpecs().get().isAccountOk();
                }
                default:
                    return false;
            }
        }

        /**
         * Each argument holds the resource key for the link text. getSpanArgument pairs that key
         * with the action run when the link is tapped.
         */
        private enum WaysToWatchArguments {
            CompatibleDevices(R.string.compatibleDevicesLink),
            LinkAccount(R.string.linkYourSkyAccount);

            private final int argumentKey;

            WaysToWatchArguments(int argumentKey) {
                this.argumentKey = argumentKey;
            }

            public LocalizationLabels.SpanArgument getSpanArgument(final PDPFooterView view) {
                switch (this) {
                    case CompatibleDevices:
                        // The tap is forwarded to the listener given to
                        // setOnCompatibleDeviceListener; the view is passed in because a nested
                        // enum has no outer instance.
                        return SkyLocalization.spanArg(argumentKey, () -> {
                            view.actionClickCompatibleDevice.clickCompatibleDevices();
                        });
                    case LinkAccount:
                        return SkyLocalization.spanArg(argumentKey, () -> {
                            // Opens the external web activity in its link-my-account state,
                            // started from the footer's own context.
                            final Intent intent = NavigationController.getWebExternalIntent(view.getContext(), WebExternalActivity.State.LinkMyAccount);
                            view.getContext().startActivity(intent);
                        });
                    default:
                        return null;
                }
            }
        }
    }

    /**
     * Returns HTML with one block per distinct short narrative: the short narrative in bold, a
     * blank line, then the long narrative. The asset's pair comes first, then each offer having
     * both narratives, skipping repeats. Example: asset "A", offers "A" and "B" produce blocks for
     * A (the asset's text) and B. No offers gives an empty string, which hides the section.
     */
    private String generateAboutOffers(AssetDetailModel model, List<OfferModel> availableOffers) {
        final StringBuilder builder = new StringBuilder();
        if (!availableOffers.isEmpty()) {
            final List<String> alreadyBuilt = new ArrayList<>();

            if (model.getShortPriceNarrative().isPresent() && model.getLongPriceNarrative().isPresent()) {
                builder.append("<b>")
                        .append(model.getShortPriceNarrative().get())
                        .append("</b>")
                        .append("<br>")
                        .append("<br>")
                        .append(model.getLongPriceNarrative().get())
                        .append("<br>");
                // Recording the asset's short narrative stops an offer with the same short text
                // from adding a second block.
                alreadyBuilt.add(model.getShortPriceNarrative().get());
            }

            final boolean hasAtLeastOneFullyLabelledOffer = getOfferStream(availableOffers)
                    .findFirst().isPresent();
            if (hasAtLeastOneFullyLabelledOffer) {
                // Only offers carrying both narratives pass getOfferStream, so the get() calls in
                // this loop always find a value.
                final List<OfferModel> offers = getOfferStream(availableOffers).collect(Collectors.toList());
                for (OfferModel offer : offers) {
                    final String shortPriceNarrative = offer.getShortPriceNarrative().get();
                    if (!alreadyBuilt.contains(shortPriceNarrative)) {
                        builder.append("<b>")
                                .append(shortPriceNarrative)
                                .append("</b>")
                                .append("<br>")
                                .append("<br>")
                                .append(offer.getLongPriceNarrative().get())
                                .append("<br>");
                        alreadyBuilt.add(shortPriceNarrative);
                    }
                }
            }
        }
        return builder.toString().trim();
    }

    private Stream<OfferModel> getOfferStream(List<OfferModel> availableOffers) {
        return StreamSupport.stream(availableOffers).filter(offer -> offer.getShortPriceNarrative().isPresent()
                && offer.getLongPriceNarrative().isPresent());
    }

    /**
     * Collects physical-delivery titles. Titles from owned entitlements are added only when at
     * least one owned offer with physical fulfilment is pre-order, coming soon or not yet
     * available for delivery. Titles from the offers on sale are always appended after them.
     * distinct() runs on each list separately, not across the two.
     */
    private String generateDelivery(boolean hasUserOptions, Optional<UserOptionsContent> optUserOptions, List<OfferModel> availableOffers) {
        final List<String> deliveryList = new ArrayList<>();
        String defaultSeparator = getContext().getResources().getString(R.string.defaultSeparator);
        String defaultOptionalLastSeparator = getContext().getResources().getString(R.string.defaultOptionalLastSeparator);
        if (hasUserOptions) {
            final List<Entitlement> entitlements = optUserOptions.get().getEntitlements();
            boolean hasPreOrOrComingSoonOffers = StreamSupport.stream(entitlements)
                    .filter(entitlement ->
                            entitlement.getOffer().isPresent()
                                    && entitlement.getOffer().get().hasPhysicalFulfilment()
                                    && (entitlement.getOffer().get().getAvailability() == Availability.PreOrder
                                    || entitlement.getOffer().get().getAvailability() == Availability.ComingSoon
                                    || !entitlement.getOffer().get().getPhysicalFulfilment().get().isAvailableForDelivery()))
                    .findFirst().isPresent();
            if (hasPreOrOrComingSoonOffers) {
                final List<String> entitlementDeliveryList = StreamSupport.stream(entitlements)
                        .filter(Entitlement::hasOffer)
                        .map(Entitlement::getOffer)
                        .map(Optional::get)
                        .filter(offer -> offer.getPhysicalFulfilment().isPresent() && offer.getPhysicalFulfilment().get().getTitle().isPresent())
                        .map(offer -> offer.getPhysicalFulfilment().get().getTitle().get())
                        .distinct()
                        .collect(Collectors.toList());
                deliveryList.addAll(entitlementDeliveryList);
            }
        }
        final List<String> offerDeliveryList = StreamSupport.stream(availableOffers)
                .filter(offer -> offer.hasPhysicalFulfilment() && offer.getPhysicalFulfilment().get().getTitle().isPresent())
                .map(offer -> offer.getPhysicalFulfilment().get().getTitle().get())
                .distinct()
                .collect(Collectors.toList());
        deliveryList.addAll(offerDeliveryList);

        // An empty list returns null, which hides the section; otherwise the titles are joined
        // with the default separator and the optional last separator and inserted into the
        // deliveryBodyPost text.
        return deliveryList.isEmpty() ? null : getResources().getString(R.string.deliveryBodyPost, StringUtils.injectSeparator(defaultSeparator, Optional.fromNullable(defaultOptionalLastSeparator), deliveryList));
    }

    private void setExpandableValue(String expandableValue, ExpandingTextView expandableTextView, int title, int expandedText) {
        final SkyTextView expandableTextView1 = (SkyTextView) expandableTextView.findViewById(expandedText);

        expandableTextView.setVisibility(VISIBLE);
        expandableTextView.setText(getResources().getString(title));

        expandableTextView1.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the <b> and <br> tags built in generateAboutOffers into styled text.
        // The link movement method above makes any links in that text clickable.
        expandableTextView1.setText(Html.fromHtml(expandableValue));
    }

    private void renderWaysToWatch(List<WaysToWatchMessages> messages) {
        if (messages.isEmpty()) {
            waysToWatchContainer.setVisibility(GONE);
        } else {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            waysToWatchContainer.setVisibility(VISIBLE);
            waysToWatchContainer.setText(getResources().getString(R.string.waysToWatchTitle));

            final LinearLayout waysToWatchLabelsContainer = (LinearLayout) waysToWatchContainer.findViewById(R.id.layout_waysToWatch_labels);
            // Clearing old rows first keeps a repeated setData call from stacking a second copy of
            // the messages.
            waysToWatchLabelsContainer.removeAllViews();
            for (WaysToWatchMessages label : messages) {
                // Inflated without attaching, and only the ways_to_watch_text view is added to the
                // labels container.
                final View waysToWatchLayout = inflater.inflate(R.layout.ways_to_watch_textview, waysToWatchContainer, false);
                final SkyTextView messageTextView = (SkyTextView) waysToWatchLayout.findViewById(R.id.ways_to_watch_text);
                waysToWatchLabelsContainer.addView(messageTextView);
                setSpannable(label, messageTextView);
            }
        }
    }

    private void setSpannable(WaysToWatchMessages waysToWatchMessage, SkyTextView textView) {
        final SkyResources resources = (SkyResources) getContext().getResources();
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The localized message gets its link placeholder replaced by a clickable span. The click
        // behaviour comes from the enum's argument and is bound to this footer.
        textView.setText(resources.getLocalizedSpannableString(waysToWatchMessage.get(), waysToWatchMessage.getSpanArgument(PDPFooterView.this)));
    }
}
