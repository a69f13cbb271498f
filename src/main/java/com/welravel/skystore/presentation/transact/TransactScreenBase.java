/*
 * Drives the transaction screens for one asset: onShow inflates the subclass layout and fills the
 * header image, packshot and sticker. It then offers helpers that fill confirmation and summary
 * views with the delivery address, shipping heading, payment terms, price or digital wallet
 * breakdown, contract details and toolbars. onShow must run before the helpers that call
 * controller.findViewById, because it sets the content view they search; the other helpers look up
 * views inside the container passed to them. User actions are forwarded through the inherited
 * ctaDispatcher rather than handled here.
 */
package com.welravel.skystore.presentation.transact;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.view.HeroHeightCalculatorModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.util.SkyClickableSpan;
import com.welravel.skystore.core.util.StickerUtils;
import com.welravel.skystore.core.view.HeroHeightCalculator;
import com.welravel.skystore.core.view.widget.SkyMediumTextView;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.PhysicalFulfilment;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.PaymentMode;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.PaymentOptionAccountModel;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.models.user.payment.Price;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.presentation.view.widget.TopHeaderImageView;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.CurrencyUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply only the layout id; all view filling is shared here and keyed on view ids that
 * each layout is expected to contain.
 */
abstract class TransactScreenBase extends ScreenController<CTAHandler.Dispatcher> {

    /**
     * Amount shown as still to pay when the wallet balance covers the whole price; it is formatted
     * with the offer's currency symbol like any other amount.
     */
    private static final String NO_MORE_FUNDS_REQUIRED = "0";

    protected final AssetDetailModel assetDetails;
    protected final HeroHeightCalculator heightCalculator;

    /**
     * Rejects a null asset up front, so every later method can read assetDetails without checking;
     * the hero height calculator is fetched once per screen instance.
     */
    protected TransactScreenBase(AssetDetailModel assetDetails) {
        Preconditions.checkNotNull(assetDetails);

        this.assetDetails = assetDetails;
        this.heightCalculator = HeroHeightCalculatorModule.heroHeightCalculator();
    }

    @Override
    public void onShow(final PageController controller) {
        // Setting the content view first is what makes every following findViewById resolve
        // against this screen's layout.
        controller.setContentView(getScreenLayoutId());
        TopHeaderImageView topHeaderImageView =
                (TopHeaderImageView)controller.findViewById(R.id.top_header_image_view);
        // The banner height is derived from the shared hero calculator and the PDP header
        // dimension, so the header matches other detail screens.
        topHeaderImageView.setBannerHeight(heightCalculator, R.dimen.pdp_top_header_height);

        Optional<HypermediaLink> backgroundImageLinkOptional = assetDetails.getBackgroundImageLink();
        // Stays null when the asset has no background link, and that null is passed straight to
        // loadHeaderImage.
        String imageURl = null;
        if (backgroundImageLinkOptional.isPresent()) {
            imageURl = backgroundImageLinkOptional.get().getHRef();
        }
        topHeaderImageView.loadHeaderImage(imageURl, ScreenSizeModule.getAlias(false));

        loadPackshotImage(controller, assetDetails);
        StickerUtils.STICKER_CLASS stickerClass = StickerUtils.fromAsset(assetDetails);
        FrameLayout container = (FrameLayout)controller.findViewById(R.id.stickerContainer);
        // Layouts without a sticker container skip stickers entirely; clearing it first stops a
        // repeated onShow from stacking a second sticker on top of the old one.
        if (null != container) {
            container.removeAllViews();
            // StickerUtils returns null when the asset gets no sticker, leaving the container
            // empty.
            if (null != stickerClass) {
                SkyMediumTextView sticker = (SkyMediumTextView)View.inflate(controller, stickerClass.getPdpLayoutResId(), null);
                sticker.setText(assetDetails.getStickerTitle());
                container.addView(sticker);
            }
        }
    }

    /**
     * Skipped when the layout has no packshot view; initialize is called before setAssetInfo each
     * time the screen is shown.
     */
    private void loadPackshotImage(final PageController controller, final AssetDetailModel asset) {
        BridgePackshotModule img = (BridgePackshotModule)controller.findViewById(R.id.img_packshot);
        if (img != null) {
            img.initialize();
            img.setAssetInfo(asset, Optional.absent(), ImageUrlGeneratorModule.imageUrlGenerator(), ConfigUI.PackshotType.packshotPDP, Optional.absent());
        }
    }

    /**
     * Does nothing unless some address exists; an explicit deliveryAddressInfo wins over the
     * user's stored delivery address. The address text ends with a clickable link that asks the
     * dispatcher to change the address.
     */
    public void setAddressLabel(final PageController controller, final Optional<UserAddressesContent> userAddressesInfo,
                                ViewGroup confirmationView, final Optional<DeliveryAddressInfo> deliveryAddressInfo, final OfferModel selectedOffer,
                                boolean isComingBackFromFindAddressAndConfirmDetailsScreens) {
        if ((userAddressesInfo.isPresent() && userAddressesInfo.get().getDeliveryAddress().isPresent())
                || deliveryAddressInfo.isPresent()) {
            confirmationView.findViewById(R.id.address_box).setVisibility(View.VISIBLE);
            final TextView addressView = (TextView) confirmationView.findViewById(R.id.confirmation_address_box_address);
            TextView shippingLabelView = (TextView) confirmationView.findViewById(R.id.confirmation_box_title_address);
            shippingLabelView.setText(getShippingLabel(controller, selectedOffer));

            addressView.setText(getAddressLabel(controller, deliveryAddressInfo.isPresent() ? deliveryAddressInfo.get() : userAddressesInfo.get().getDeliveryAddress()
                    .get()));
            // The link text is the same string getAddressLabel appends after the newline, so its
            // position in the rendered text marks the clickable range; e.g. a title of length 6
            // starting at index 24 yields span 24 to 30.
            String actionBarTitle = controller.getResources().getString(R.string.addressActionBarTitle);
            String addressViewText = addressView.getText().toString();
            int start = addressViewText.indexOf(actionBarTitle);
            int lenght = actionBarTitle.length();
            int end = start + lenght;
            Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
            Spannable span = spannableFactory.newSpannable(addressViewText);
            // The click fires only when the user's address list is present, because the change
            // event needs it; an address that came only from deliveryAddressInfo gives a link that
            // does nothing.
            span.setSpan(new SkyClickableSpan(controller.getResources().getColor(R.color.light_blue_1)) {
                @Override
                public void onClick(View widget) {
                    if (userAddressesInfo.isPresent()) {
                        ctaDispatcher.fireOnChangeDeliveryAddress(userAddressesInfo.get(), selectedOffer);
                    }
                }
            }, start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod a ClickableSpan never receives touches; the spanned text
            // then replaces the plain text set above.
            addressView.setMovementMethod(LinkMovementMethod.getInstance());
            addressView.setText(span);
        }
    }

    /**
     * Builds "house, street, locality, county, town, postcode" with the link title on a new line,
     * then removes gaps left by missing parts. Example: house "1", street "High St", no locality
     * or county, town "Town", postcode "AB1" gives "1, High St, Town, AB1 \n" followed by the
     * title.
     */
    private static String getAddressLabel(PageController controller, DeliveryAddressInfo deliveryAddressInfo) {
        String address;
        // Missing parts become a single space, not an empty string, so they leave the " , "
        // patterns that the regexes below collapse.
        DeliveryAddressInfo.Entry defaultValue = new DeliveryAddressInfo.Entry(" ", true);
        String houseNume = deliveryAddressInfo.getHouseName().or(defaultValue).getValue();
        String street = deliveryAddressInfo.getStreet().or(defaultValue).getValue();
        String locality = deliveryAddressInfo.getLocality().or(defaultValue).getValue();
        String county = deliveryAddressInfo.getCounty().or(defaultValue).getValue();
        String town = deliveryAddressInfo.getTown().or(defaultValue).getValue();
        String postalCode = deliveryAddressInfo.getPostalCode().or(defaultValue).getValue();

        String format = "%1$s, %2$s, %3$s, %4$s, %5$s, %6$s \n%7$s";
        // First replace turns every comma with its spaces into a bare comma, the second turns each
        // run of commas back into ", ", and the third drops a trailing ", " before the newline
        // when the postcode is missing.
        address = String.format(format, houseNume, street, locality, county, town, postalCode, controller
                .getResources().getString(R.string.addressActionBarTitle)).replaceAll("( , )+|( ,)+|(, )+", ",")
                .replaceAll(",+", ", ").replaceAll(",( )+\n", " \n"); //get rid of spaces
        return address;

    }

    /**
     * PreOrder is tested first, so a pre-order that is also not deliverable still gets the
     * pre-order heading; every branch reads the physical fulfilment title, so the offer must carry
     * a fulfilment with a title.
     */
    private static String getShippingLabel(PageController controller, OfferModel selectedOffer) {
        if (selectedOffer.getAvailability() == Availability.PreOrder) {
            return controller.getResources().getString(R.string.orderSummaryDeliveryAddressHeading_PreOrder,
                    selectedOffer.getPhysicalFulfilment().get().getTitle().get());
        } else if (selectedOffer.getPhysicalFulfilment().isPresent()
                && !selectedOffer.getPhysicalFulfilment().get().isAvailableForDelivery()) {
            return controller.getResources().getString(R.string.orderSummaryDeliveryAddressHeading_EDR,
                    selectedOffer.getPhysicalFulfilment().get().getTitle().get());
        } else {
            return controller.getResources().getString(R.string.orderSummaryDeliveryAddressHeading_Regular,
                    selectedOffer.getPhysicalFulfilment().get().getTitle().get());
        }
    }

    /**
     * Hides the terms view first so stale text never survives; it is shown again only if at least
     * one line is collected.
     */
    public void setPaymentTermsCondition(PageController controller, ViewGroup confirmation,
                                         OfferModel offerDetails, PaymentOption paymentOption,
                                         boolean isPPVProduct) {

        TextView termsView = (TextView) confirmation.findViewById(R.id.summary_transaction_info);
        termsView.setVisibility(View.GONE);


        // Create a list based on the visible conditions and then join them together on separate lines
        List<String> details = new ArrayList<>();
        // Paid offers get the purchase message for PPV products and the non-physical message
        // otherwise; free offers get neither.
        if (!offerDetails.isFree()) {
            if (isPPVProduct) {
                details.add(controller.getResources().getString(R.string.transactInfoMessagePurchase));
            } else {
                details.add(controller.getResources().getString(R.string.transactInfoWithoutPhysical));
            }
        }

        // Pay-now or pre-order terms are added only when a payment option exists and it has no
        // transaction PIN check. Example: a paid regular non-PPV offer with no PIN check yields
        // two lines; a free pre-order yields only the pre-order terms.
        if (paymentOption != null && !paymentOption.tryGetTransactionPinCheckAction().isPresent()) {
            if (offerDetails.getAvailability().equals(Availability.Regular) && !offerDetails.isFree()) {
                details.add(controller.getResources().getString(R.string.transactPayNowTerms));
            } else if (offerDetails.getAvailability().equals(Availability.PreOrder)) {
                details.add(controller.getResources().getString(R.string.transactPreOrderTerms));
            }
        }


        // Joins the collected lines with a newline between each, with none before the first or
        // after the last.
        StringBuilder result = new StringBuilder();
        for (String detail : details) {
            if (result.length() > 0) {
                result.append("\n");
            }
            result.append(detail);
        }

        if (!result.toString().isEmpty()) {
            termsView.setVisibility(View.VISIBLE);
            termsView.setText(result.toString());
        }
    }

    /**
     * A digital wallet payment gets the full wallet breakdown; any other option, or none, shows
     * just the formatted offer price.
     */
    public void setPaymentLogic(PageController controller, PaymentOption paymentOption,
                                ViewGroup confirmation, OfferModel offerDetails, PaymentOptionsContent paymentOptions, Price price) {

        if (paymentOption != null && paymentOption.isDigitalWallet()) {
            setDigitalWalletToPay(controller, confirmation, paymentOptions, offerDetails, paymentOption);
        } else {
            TextView purchasePriceView = (TextView) confirmation.findViewById(R.id.summary_box_total_price);
            purchasePriceView.setText(OfferUtils.getFormattedPriceWithNewStructure(offerDetails, price));
        }
    }

    /**
     * Compares the total price with the balance of the preferred option from paymentOptions, not
     * of the digitalWallet argument. Example: price 9.99 against balance 5.00 shows the wallet's
     * remaining-to-pay amount; balance 10.00 shows "0" with the currency symbol.
     */
    private void setDigitalWalletToPay(PageController controller, ViewGroup confirmation,
                                       PaymentOptionsContent paymentOptions, OfferModel offerDetails,
                                       PaymentOption digitalWallet) {
        confirmation.findViewById(R.id.digital_wallet_payment).setVisibility(View.VISIBLE);
        BigDecimal balance = paymentOptions.getPreferred().getBalanceAsBigDecimal();
        BigDecimal offerPrice = CurrencyUtils.currencyFromString(paymentOptions.getPrice().getTotalPrice());

        TextView offerPriceView = (TextView) confirmation.findViewById(R.id.summary_box_digital_offer_price);
        TextView toPayView = (TextView) confirmation.findViewById(R.id.summary_box_total_to_pay);
        TextView purchasePriceView = (TextView) confirmation.findViewById(R.id.summary_box_total_price);

        toPayView.setText(controller.getResources().getString(R.string.transactJourneySummaryOrderRemainingToPayWithDw));
        // The offer price line shows how much of the wallet balance is used, not the list price.
        offerPriceView.setText(OfferUtils.getFormattedPrice(offerDetails.getCurrencySymbol(), digitalWallet.getBalanceUsage()));

        if (offerPrice.compareTo(balance) > 0) {
            purchasePriceView.setText(OfferUtils.getFormattedPrice(offerDetails.getCurrencySymbol(), digitalWallet.getRemainingToPay()));
        } else {
            purchasePriceView.setText(OfferUtils.getFormattedPrice(offerDetails.getCurrencySymbol(), NO_MORE_FUNDS_REQUIRED));
        }
    }


    /**
     * Both CLOSE and BACK navigate back with code 57; any other toolbar item is ignored.
     */
    public void initializeSummaryToolbar(final PageController controller) {
        View toolbarContainer = controller.findViewById(R.id.toolbar_include);
        Toolbar toolbarView = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
        toolbarContainer.setBackgroundColor(controller.getResources().getColor(android.R.color.transparent));
        toolbarView.setupTransactSummaryToolbar();
        toolbarView.setToolbarClickListener(item -> {
                switch (item) {
                    case CLOSE:
                    case BACK:
                        ctaDispatcher.fireOnNavigateBack(this, 57);
                        break;
                }
        });
        // Cast setup runs only for a TransactPageController; on the summary screen it adds a cast
        // state listener after the cast context is initialised.
        if (controller instanceof TransactPageController) {
            TransactPageController transactPageController = (TransactPageController) controller;
            transactPageController.setToolbar(toolbarView);
            transactPageController.initChromecastContext();
            transactPageController.addCastStateListener();
        }
    }

    /**
     * Only CLOSE is handled here, navigating back with code 3; BACK presses from this toolbar do
     * nothing.
     */
    public void initializeConfirmationToolbar(final PageController controller) {
        View toolbarContainer = controller.findViewById(R.id.toolbar_include);
        Toolbar toolbarView = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
        toolbarContainer.setBackgroundColor(controller.getResources().getColor(android.R.color.transparent));
        toolbarView.setupTransactConfirmationToolbar();
        toolbarView.setToolbarClickListener(item -> {
                switch (item) {
                    case CLOSE:
                        ctaDispatcher.fireOnNavigateBack(this, 3);
                        break;
                }
        });
        // Unlike the summary toolbar, the cast toolbar is displayed here instead of a cast state
        // listener being added.
        if (controller instanceof TransactPageController) {
            TransactPageController transactPageController = (TransactPageController) controller;
            transactPageController.setToolbar(toolbarView);
            transactPageController.initChromecastContext();
            transactPageController.displayChromecastToolbar();
        }
    }

    /**
     * Fills the contract box and always makes it visible at the end, even if none of the optional
     * sections below apply.
     */
    public void setupContractInformation(PageController controller, ViewGroup confirmationContainer, boolean physicalDelivery, boolean showTitle,
                                         PaymentOption preffered, PaymentOptionsContent paymentOptions, OfferModel offerModel) {
        // The shipping heading is set only for physical delivery, using the same rules as the
        // address box.
        if (physicalDelivery) {
            TextView contractTitleLabel = (TextView) confirmationContainer.findViewById(R.id.confirmation_contract_box_title);
            contractTitleLabel.setText(getShippingLabel(controller, offerModel));
        }

        // Contract number and title come from the preferred option's account; without an account
        // those labels keep their layout text.
        if (preffered.getAccount().isPresent()) {
            TextView contractOrderLabel = (TextView) confirmationContainer.findViewById(R.id.confirmation_contract_box_contract);
            contractOrderLabel.setText(controller.getResources().getString(R.string.orderSummaryContractPrefix) + " " + preffered.getAccount().get().getAccountReference());
            TextView contractAddressLabel = (TextView) confirmationContainer.findViewById(R.id.confirmation_contract_box_address);
            contractAddressLabel.setText(preffered.getAccount().get().getTitle());
        }

        List<PaymentOption> skyDePaymentOptions = paymentOptions.getPaymentOptionsForPaymentMode(PaymentMode.SkyDEPayment);
        // The change-contract link appears only when more than one SkyDE payment option exists,
        // since with one there is nothing to switch to.
        if (skyDePaymentOptions.size() > 1) {
            View contractDetailsTextView = confirmationContainer.findViewById(R.id.confirmation_contract_box_change_contract);
            contractDetailsTextView.setVisibility(View.VISIBLE);
            contractDetailsTextView.setOnClickListener(view -> {
                    ctaDispatcher.fireOnChangeContract();
            });
        }

        confirmationContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Layout inflated by onShow; it must contain the header image view, and may contain the
     * packshot and sticker container.
     */
    protected abstract int getScreenLayoutId();
}
