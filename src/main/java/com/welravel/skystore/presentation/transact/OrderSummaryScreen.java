/*
 * Runs the order summary step of a purchase or rental. It picks one of three root layouts by offer
 * kind: early or pre-order buy, normal buy, or rent. It fills a summary box with title,
 * definition, price, payment method and address or contract details, then wires the payment
 * button, policy checkboxes, marketing opt-in and promo code box. State comes from the public
 * constructor or from a Bundle written by saveScreenState. onShow must run before any promo or
 * transaction callback, because those reuse the views it looks up. Promo results replace the
 * payment options and price and redraw the affected views, and processTransaction validates the
 * screen before handing off to the dispatcher.
 */
package com.welravel.skystore.presentation.transact;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.util.HDStyledLabelFactory;
import com.welravel.skystore.core.util.KeyboardManager;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.util.SkyClickableSpan;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.time.AndroidTimeFormatter;
import com.welravel.skystore.core.view.widget.ExpandingLinearLayoutPromo;
import com.welravel.skystore.core.view.widget.ExpandingTextViewPromo;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.OfferType;
import com.welravel.skystore.models.catalog.PhysicalFulfilment;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.PaymentMode;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.models.user.payment.Price;
import com.welravel.skystore.models.user.video.VideoDefinition;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.math.BigDecimal;

/**
 * Screen controller that sends every action leaving this screen through the inherited
 * ctaDispatcher and takes the movie title from the inherited assetDetails.
 */
class OrderSummaryScreen extends TransactScreenBase {

    /**
     * Constructor reference used to rebuild the screen; the keys below are the ones
     * saveScreenState writes and the Bundle constructor reads back.
     */
    public static final ScreenController.Creator<OrderSummaryScreen> CREATOR = OrderSummaryScreen::new;

    private static final String ASSET_DETAILS_KEY = "OrderSummaryScreen.AssetDetails";
    private static final String SELECTED_OFFER_KEY = "OrderSummaryScreen.SelectedOffer";
    private static final String AVAILABLE_PAYMENT_OPTIONS_KEY = "OrderSummaryScreen.AvailablePaymentOptions";
    private static final String SELECTED_PAYMENT_OPTION_KEY = "OrderSummaryScreen.SelectedPaymentOption";
    private static final String USER_ADDRESSES_INFO_KEY = "OrderSummaryScreen.UserAddressesInfo";
    private static final String DELIVERY_ADDRESS_KEY = "OrderSummaryScreen.DeliveryAddress";
    private static final String PARAM_MARKETING_PENDING_ACTION_LINK = "OrderSummaryScreen.MarketingPendingAction";
    private static final String PRICE_KEY = "OrderSummaryScreen.Price";
    /**
     * These keys have no class prefix, unlike the ones above, so they share one namespace with any
     * other equally named entries in the same Bundle.
     */
    private static final String IS_POLICY_CHECK = "isPolicyCheck";
    private static final String IS_CANCELLATION_POLICY_CHECK = "isCancellationPolicyCheck";
    private static final String IS_ERROR_MESSAGE_VISIBLE = "isErrorMessageVisible";
    private static final String IS_CANCELLATION_ERROR_MESSAGE_VISIBLE = "isCancellationErrorMessageVisible";
    private static final String PROMO_PREVIOUS_IN_CAMPAIGN = "previousInCampaign";
    private static final String IS_MARKETING_CHECK = "isMarketingCheck";
    private static final String IS_PROMO_CODE_INSERT_OPEN = "isPromoCodeInsertOpen";
    private static final String PROMO_CODE_ERROR_MESSAGE = "promoCodeErrorMessage";
    private static final String PROMO_CODE_ADDED = "promoCodeAdded";

    /**
     * Fixed for the screen's life; its type, availability and physical fulfilment decide which
     * root layout onShow uses.
     */
    private final OfferModel selectedOffer;
    private final Optional<UserAddressesContent> userAddressesInfo;
    private final Optional<DeliveryAddressInfo> deliveryAddress;
    /**
     * Replaced by promo add or remove results and by processTransaction; its promo code link is
     * what isPromoCodeAvailable checks.
     */
    private PaymentOptionsContent paymentOptionsContent;
    /**
     * May be null: hasPaymentPinSetup labels the button "continue" in that case, and the
     * pending-actions call treats null as not a digital wallet.
     */
    private PaymentOption selectedPaymentOption;
    private String marketingPendingActionLink;
    /**
     * Holds View.GONE or View.VISIBLE directly, so the value can go straight into setVisibility
     * and be saved as an int.
     */
    private int isPolicyErrorMessageVisible = View.GONE;
    private int isCancellationPolicyErrorMessageVisible = View.GONE;
    private boolean isMarketingChecked = false;
    private boolean isPolicyChecked = false;
    private boolean isCancellationPolicyChecked = false;
    /**
     * Captured once from the price at construction and sent with every promo apply request, even
     * after later results replace priceOptions.
     */
    private final boolean isPreviousInCampaign;
    /**
     * Replaced after each promo add or remove; its total price string is parsed as a BigDecimal
     * wherever the screen tests for a zero total.
     */
    private Price priceOptions;
    private RelativeLayout promoCodeDone;
    private ExpandingTextViewPromo promoCodeInsert;
    private EditText promoCodeEdit;
    /**
     * promoCodeAdded, errorCodeMessage and isPromoInsertOpen are only filled from a restored
     * Bundle, and are applied again when the promo insert box is rebuilt.
     */
    private String promoCodeAdded;
    private String errorCodeMessage;
    private TextView errorCode;
    /**
     * Attached to the promo field in setPromoCodeInsert, after errorCode and btnApplyPromoCode are
     * assigned, which this watcher needs because it dereferences both.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit after a rejected code hides the message, empties it and restores the normal
            // background, so an old error never sits under new text.
            if (errorCode.getVisibility() == View.VISIBLE) {
                errorCode.setVisibility(View.GONE);
                errorCode.setText("");
                promoCodeEdit.setBackground(ContextCompat.getDrawable(MainAppModule.mainApp(), R.drawable.white_rounded_background));
            }
            // The apply button follows the field: empty text gives a disabled button, and a single
            // typed "A" enables it.
            if (editable.length() != 0) {
                btnApplyPromoCode.setEnabled(true);
            } else {
                btnApplyPromoCode.setEnabled(false);
            }
        }
    };
    private boolean isPromoInsertOpen;
    private View spinner;
    private Type offerType;
    private Button btnApplyPromoCode;
    private ViewGroup currentRootLayout;
    private ViewGroup summaryLayout;
    private CheckBox checkBoxMarketing;
    private CheckBox checkBoxReturnsPolicy;
    private CheckBox checkBoxReturnsCancellationPolicy;

    /**
     * Four arguments are checked for null. priceOptions is dereferenced right away for its
     * campaign flag, so it must be non-null too, while selectedPaymentOption and
     * marketingPendingActionLink may be null.
     */
    public OrderSummaryScreen(AssetDetailModel assetDetails, OfferModel selectedOffer,
                              PaymentOptionsContent paymentOptionsContent, PaymentOption selectedPaymentOption,
                              Optional<UserAddressesContent> userAddressesInfo, Optional<DeliveryAddressInfo> deliveryAddress,
                              String marketingPendingActionLink, Price priceOptions) {
        super(assetDetails);

        Preconditions.checkNotNull(selectedOffer);
        Preconditions.checkNotNull(paymentOptionsContent);
        Preconditions.checkNotNull(userAddressesInfo);
        Preconditions.checkNotNull(deliveryAddress);

        this.isPreviousInCampaign = priceOptions.isInCampaign();
        this.selectedOffer = selectedOffer;
        this.paymentOptionsContent = paymentOptionsContent;
        this.selectedPaymentOption = selectedPaymentOption;
        this.userAddressesInfo = userAddressesInfo;
        this.deliveryAddress = deliveryAddress;
        this.marketingPendingActionLink = marketingPendingActionLink;
        this.priceOptions = priceOptions;

    }

    /**
     * Mirrors saveScreenState. A key that was never written reads back as false, 0 or null, and
     * missing address Parcelables become absent Optionals.
     */
    private OrderSummaryScreen(Bundle state) {
        super((AssetDetailModel) state.getParcelable(ASSET_DETAILS_KEY));
        this.selectedOffer = state.getParcelable(SELECTED_OFFER_KEY);
        this.paymentOptionsContent = state.getParcelable(AVAILABLE_PAYMENT_OPTIONS_KEY);
        this.selectedPaymentOption = state.getParcelable(SELECTED_PAYMENT_OPTION_KEY);
        this.userAddressesInfo = Optional.fromNullable((UserAddressesContent) state.getParcelable(USER_ADDRESSES_INFO_KEY));
        this.deliveryAddress = Optional.fromNullable((DeliveryAddressInfo) state.getParcelable(DELIVERY_ADDRESS_KEY));
        this.marketingPendingActionLink = state.getString(PARAM_MARKETING_PENDING_ACTION_LINK);
        this.isPolicyErrorMessageVisible = state.getInt(IS_ERROR_MESSAGE_VISIBLE);
        this.isCancellationPolicyErrorMessageVisible = state.getInt(IS_CANCELLATION_ERROR_MESSAGE_VISIBLE);
        this.isPreviousInCampaign = state.getBoolean(PROMO_PREVIOUS_IN_CAMPAIGN);
        this.isMarketingChecked = state.getBoolean(IS_MARKETING_CHECK);
        this.priceOptions = state.getParcelable(PRICE_KEY);
        this.isPolicyChecked = state.getBoolean(IS_POLICY_CHECK);
        this.isCancellationPolicyChecked = state.getBoolean(IS_CANCELLATION_POLICY_CHECK);
        // paymentOptionsContent is assigned above before this test uses it. The promo fields are
        // read under the same condition saveScreenState uses when writing them.
        if (isPromoCodeAvailable()) {
            this.errorCodeMessage = state.getString(PROMO_CODE_ERROR_MESSAGE);
            this.isPromoInsertOpen = state.getBoolean(IS_PROMO_CODE_INSERT_OPEN);
            this.promoCodeAdded = state.getString(PROMO_CODE_ADDED);
        }
    }

    @Override
    protected int getScreenLayoutId() {
        return R.layout.order_summary_screen;
    }

    /**
     * Chooses the root layout and offerType before anything else, because every later setup step
     * looks up views inside currentRootLayout.
     */
    @Override
    public void onShow(PageController pageController) {
        super.onShow(pageController);
        initializeSummaryToolbar(pageController);

        if (this.selectedOffer.getType() == OfferType.EST) {
            // EDR covers two cases: an EST offer with Regular availability whose physical
            // fulfilment is present but not yet deliverable, or any EST pre-order, with or without
            // physical fulfilment.
            if ((this.selectedOffer.getAvailability() == Availability.Regular && isEarlyRelease()) || isPreOrder()) { // Offer is EDR
                this.offerType = Type.EDR;
                // The EDR and rent roots are not made visible here; setPaymentButtonConstrains
                // shows currentRootLayout later in onShow.
                currentRootLayout = pageController
                        .findViewById(R.id.early_and_pre_release_order);
                setEDRandPreOrderReleaseDates(pageController);
            } else {
                this.offerType = Type.BUY;
                currentRootLayout = pageController
                        .findViewById(R.id.standard_buy_order);
                currentRootLayout.setVisibility(View.VISIBLE);
                // The buy layout carries a rent info view too, and it is hidden here so buy orders
                // never show rental terms.
                View rentTextInfo = currentRootLayout.findViewById(R.id.summary_box_rent_info);
                rentTextInfo.setVisibility(View.GONE);
            }
        } else {
            this.offerType = Type.RENT;
            currentRootLayout = pageController.findViewById(R.id.standard_rent_order);
            TextView rentTextInfo = currentRootLayout.findViewById(R.id.summary_box_rent_info);
            // The rent terms string wraps a suffix string that embeds the max_device_count
            // preference read from SkyPreferencesModule.
            rentTextInfo.setText(pageController.getResources().getString(R.string.transactTermsRent,
                    pageController.getResources().getString(R.string.pdpTermsSuffix,
                            SkyPreferencesModule.skyPreferences().getInt("max_device_count"))));
        }

        // Order matters. The summary and any promo views come first, then the button label, then
        // root visibility, policies and the click handler, and marketing last.
        setCommonElements(pageController);
        hasPaymentPinSetup(pageController);
        setPaymentButtonConstrains(pageController);
        setMarketingPreferences(pageController);
    }

    /**
     * Checkbox and promo values come from the live views. Before onShow has built those views,
     * their keys are left out and the Bundle constructor falls back to defaults.
     */
    @Override
    public void saveScreenState(Bundle state) {
        state.putParcelable(ASSET_DETAILS_KEY, this.assetDetails);
        state.putParcelable(SELECTED_OFFER_KEY, this.selectedOffer);
        state.putParcelable(AVAILABLE_PAYMENT_OPTIONS_KEY, this.paymentOptionsContent);
        state.putParcelable(SELECTED_PAYMENT_OPTION_KEY, this.selectedPaymentOption);
        state.putParcelable(USER_ADDRESSES_INFO_KEY, this.userAddressesInfo.orNull());
        state.putParcelable(DELIVERY_ADDRESS_KEY, this.deliveryAddress.orNull());
        state.putString(PARAM_MARKETING_PENDING_ACTION_LINK, this.marketingPendingActionLink);
        state.putParcelable(PRICE_KEY, this.priceOptions);
        // The flag saved is the one fixed at construction. After a restore it ignores any promo
        // change made since construction.
        state.putBoolean(PROMO_PREVIOUS_IN_CAMPAIGN, this.isPreviousInCampaign);
        // The checkbox itself is read rather than the isMarketingChecked field, which only holds
        // the value restored at construction.
        if (this.checkBoxMarketing != null) {
            state.putBoolean(IS_MARKETING_CHECK, this.checkBoxMarketing.isChecked());
        }
        if (this.checkBoxReturnsPolicy != null) {
            state.putBoolean(IS_POLICY_CHECK, this.checkBoxReturnsPolicy.isChecked());
            // The error visibility is saved only with its checkbox, so both come back together
            // when the policy group is rebuilt.
            state.putInt(IS_ERROR_MESSAGE_VISIBLE, this.isPolicyErrorMessageVisible);
        }
        if (this.checkBoxReturnsCancellationPolicy != null) {
            state.putBoolean(IS_CANCELLATION_POLICY_CHECK, this.checkBoxReturnsCancellationPolicy.isChecked());
            state.putInt(IS_CANCELLATION_ERROR_MESSAGE_VISIBLE, this.isCancellationPolicyErrorMessageVisible);
        }

        if (isPromoCodeAvailable()) {
            // When restored with the insert box open, a non-empty saved error text is shown again
            // by openExpandable.
            state.putString(PROMO_CODE_ERROR_MESSAGE, this.errorCode != null ? this.errorCode.getText().toString() : null);
            state.putBoolean(IS_PROMO_CODE_INSERT_OPEN, this.promoCodeInsert != null ? this.promoCodeInsert.isExpanded() : false);
            state.putString(PROMO_CODE_ADDED, this.promoCodeEdit != null ? this.promoCodeEdit.getText().toString() : null);
        }
    }

    /**
     * Label priority runs in this order: no option or an option needing a PIN check gives
     * "continue"; then a free offer or zero total gives the FFF label; then pre-order; otherwise
     * buy.
     */
    public void hasPaymentPinSetup(PageController pageController) {
        SkyButton paymentButton = currentRootLayout.findViewById(R.id.transaction_payment_button);
        // compareTo ignores scale, so a total of "0.00" or "0" gives 0 here. getTotalPrice must
        // parse as a decimal, since new BigDecimal throws NumberFormatException otherwise.
        int priceIsZero = BigDecimal.ZERO.compareTo(new BigDecimal(priceOptions.getTotalPrice()));

        paymentButton.setText(selectedPaymentOption == null ? pageController.getResources().getString(R.string.continueButton) :
                selectedPaymentOption.tryGetTransactionPinCheckAction().isPresent() ?
                        pageController.getResources().getString(R.string.continueButton) :
                        selectedOffer.isFree() || priceIsZero == 0 ?
                                pageController.getResources().getString(R.string.offerOrderSummaryCTA_FFF) :
                                isPreOrder() ? pageController.getResources().getString(R.string.offerOrderSummaryCTA_PreOrder) :
                                        pageController.getResources().getString(R.string.offerOrderSummaryCTA_Buy));
    }

    /**
     * The promo variant of the summary box is used only when a price exists and the options carry
     * a promo link. Both branches assign summaryLayout, which the promo callbacks later read the
     * price view from.
     */
    private void setCommonElements(PageController pageController) {
        if (priceOptions != null && isPromoCodeAvailable()) {
            this.summaryLayout = currentRootLayout.findViewById(R.id.summary_data_with);
            summaryLayout.setVisibility(View.VISIBLE);
            setPromoCodeLogic(pageController);
        } else {
            summaryLayout = currentRootLayout.findViewById(R.id.summary_data_without);
            summaryLayout.setVisibility(View.VISIBLE);
        }

        setSummaryBoxInfo(pageController, summaryLayout);
    }

    /**
     * Fills the chosen summary box. Terms go into currentRootLayout rather than the box, and the
     * definition line requires the offer's title Optional to be present.
     */
    private void setSummaryBoxInfo(PageController pageController, ViewGroup group) {
        if (offerType.equals(Type.RENT)) {
            View rentTextInfo = group.findViewById(R.id.summary_box_rent_info);
            rentTextInfo.setVisibility(View.VISIBLE);
        }
        TextView movieTitle = group.findViewById(R.id.summary_box_movie_title);
        // The title gets the HD styled label only when the offer contains an HD definition;
        // otherwise it is the plain asset title.
        movieTitle.setText(selectedOffer.containsDefinition(VideoDefinition.HD) ? HDStyledLabelFactory.getHDTitleStyledLabel(pageController,
                assetDetails.getTitle()) : assetDetails.getTitle());

        TextView movieDefinition = group.findViewById(R.id.summary_box_definition);
        movieDefinition.setText(selectedOffer.getTitle().get());

        // With a promo applied, the price view is left for setPromoCodeAlreadyAdded, which writes
        // the previous price into it instead.
        if (!priceOptions.isPromoCodeApplied()) {
            TextView movieDefaultPrice = group.findViewById(R.id.summary_box_price);
            movieDefaultPrice.setText(OfferUtils.getFormattedPrice(selectedOffer));
        }

        setPaymentTermsCondition(pageController, currentRootLayout, selectedOffer,
                selectedPaymentOption, isPhysicalFulfilmentPresent());
        setPaymentMethod(pageController, group);
        setAddressPossibilities(pageController);
    }

    /**
     * A SkyDEPayment option shows contract details, even for physical offers. Otherwise a physical
     * offer shows the delivery address, and a digital offer without that payment mode shows
     * neither.
     */
    private void setAddressPossibilities(PageController pageController) {
        if (selectedPaymentOption != null && selectedPaymentOption.getPaymentMode() == PaymentMode.SkyDEPayment) {
            boolean preOrEdr = isPreOrder() || isEarlyRelease();
            ViewGroup contractLayout = currentRootLayout.findViewById(R.id.contract_box);
            setupContractInformation(pageController, contractLayout, isPhysicalFulfilmentPresent(), preOrEdr, selectedPaymentOption, paymentOptionsContent, this.selectedOffer);
        } else if (selectedOffer.getPhysicalFulfilment().isPresent()) {
            boolean preOrder = isPreOrder() || isEarlyRelease();
            setAddressLabel(pageController, userAddressesInfo, currentRootLayout, deliveryAddress, selectedOffer, preOrder);
        }
    }

    /**
     * The spinner is looked up only on this path, so setSpinnerVisibilityState does nothing and
     * processTransaction never blocks on it when no promo link exists.
     */
    private void setPromoCodeLogic(PageController pageController) {
        LinearLayout promoCodeLayout = currentRootLayout.findViewById(R.id.promo_code);
        promoCodeLayout.setVisibility(View.VISIBLE);
        spinner = pageController.findViewById(R.id.order_summary_spinner);

        if (priceOptions.isPromoCodeApplied()) {
            setPromoCodeAlreadyAdded(pageController);
        } else {
            setPromoCodeInsert(pageController);
        }
    }

    /**
     * Builds the promo entry box, both on first show and after a promo code is removed, and keeps
     * references to its views for the callbacks and the watcher.
     */
    private void setPromoCodeInsert(final PageController pageController) {
        this.promoCodeInsert = currentRootLayout.findViewById(R.id.promo_code_container);
        this.promoCodeEdit = currentRootLayout.findViewById(R.id.promo_code_edit);
        promoCodeEdit.setHint(pageController.getResources().getString(R.string.promoCodeEditHint));
        // Input is capped at 12 characters and upper-cased as typed; "summer20" becomes
        // "SUMMER20".
        InputFilter[] editFilters = new InputFilter[2];
        editFilters[0] = new InputFilter.LengthFilter(12);
        editFilters[1] = new InputFilter.AllCaps();
        promoCodeEdit.setFilters(editFilters);

        this.errorCode = currentRootLayout.findViewById(R.id.promo_code_error_message);
        this.btnApplyPromoCode = currentRootLayout.findViewById(R.id.promo_code_validation_button);
        promoCodeInsert.setVisibility(View.VISIBLE);
        promoCodeInsert.setText(pageController.getResources().getString(R.string.promoCodeAddPromoClick));
        // Restored text is set before the watcher is attached, so this assignment does not run the
        // watcher's error clearing or button toggling.
        if (promoCodeAdded != null && !promoCodeAdded.isEmpty()) {
            promoCodeEdit.setText(promoCodeAdded, TextView.BufferType.EDITABLE);

        }
        promoCodeEdit.addTextChangedListener(textWatcher);
        promoCodeEdit.requestFocus();
        // Disabling the button and showing the spinner block repeat taps until a result callback
        // runs. The promo link get() relies on isPromoCodeAvailable having been true to reach this
        // box.
        btnApplyPromoCode.setOnClickListener(view -> {
            KeyboardManager.hideKeyboard(pageController.getCurrentFocus());
            setSpinnerVisibilityState(View.VISIBLE);
            btnApplyPromoCode.setEnabled(false);
            ctaDispatcher.fireOnPromoCodeClick(promoCodeEdit.getText().toString(), paymentOptionsContent.tryGetPromoCodeNavigationLink().get(), isPreviousInCampaign);
        });
        setExpandableListener(pageController);
        // Reopens the box only for a restored expanded state, hiding any keyboard first.
        if (isPromoInsertOpen) {
            KeyboardManager.hideKeyboard(pageController.getCurrentFocus());
            openExpandable(pageController);
        }
        // Redraws the payment method into the promo variant of the summary box, which matters when
        // called again after a removal with new options.
        ViewGroup summaryBox = currentRootLayout.findViewById(R.id.summary_data_with);
        setPaymentMethod(pageController, summaryBox);
    }

    /**
     * Posted to the box's queue so the expansion runs after the view has been laid out.
     */
    private void openExpandable(PageController pageController) {
        promoCodeInsert.post(() -> {
            // The watcher is attached by now, so this text assignment runs it. The saved error is
            // shown only afterwards, so the watcher cannot hide it straight away.
            promoCodeEdit.setText(promoCodeAdded);
            if (errorCodeMessage != null && errorCodeMessage.length() != 0) {
                errorCode.setVisibility(View.VISIBLE);
                errorCode.setText(errorCodeMessage);
                promoCodeEdit.requestFocus();
                promoCodeEdit.setBackground(ContextCompat.getDrawable(MainAppModule.mainApp(), R.drawable.edit_text_yellow_border));
            }
            // Height is recomputed and then expanded, so a visible error line is included in the
            // expanded size.
            promoCodeInsert.restartLayoutHeightAndExpand();
        });
    }


    /**
     * Reports each open and close to the dispatcher with the asset title; closing also hides the
     * keyboard from whichever view has focus.
     */
    private void setExpandableListener(PageController pageController) {
        promoCodeInsert.setListener(new ExpandingLinearLayoutPromo.ExpandableRelativeLayoutListener() {
            @Override
            public void onExpanded() {
                ctaDispatcher.fireOnPromoCodeBoxOpenOrClose(OrderSummaryScreen.this.assetDetails.getTitle(), true);
                // Text already in the field, such as a rejected code, is left as it is along with
                // its error; only an empty field gets the reset below.
                if (!Strings.isNullOrEmpty(OrderSummaryScreen.this.promoCodeEdit.getText().toString())) {
                    return;
                }
                // The field is already empty here, so clearing it and disabling the button only
                // ensures the button state; a leftover error and its yellow border are then
                // removed.
                OrderSummaryScreen.this.promoCodeEdit.getText().clear();
                OrderSummaryScreen.this.btnApplyPromoCode.setEnabled(false);
                if (OrderSummaryScreen.this.errorCode.getVisibility() == View.VISIBLE) {
                    OrderSummaryScreen.this.promoCodeEdit.setBackground(ContextCompat.getDrawable(MainAppModule.mainApp(), R.drawable.white_rounded_background));
                    OrderSummaryScreen.this.errorCode.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCollapsed() {
                ctaDispatcher.fireOnPromoCodeBoxOpenOrClose(OrderSummaryScreen.this.assetDetails.getTitle(), false);
                KeyboardManager.hideKeyboard(pageController.getCurrentFocus());
            }
        });
    }

    /**
     * Used on first show when the price already has a promo applied. It shows the done box, the
     * discount and the short narrative, and writes the previous price into summaryLayout, which
     * setCommonElements assigned beforehand.
     */
    private void setPromoCodeAlreadyAdded(PageController pageController) {
        this.promoCodeDone = currentRootLayout.findViewById(R.id.promo_code_done);
        promoCodeDone.setVisibility(View.VISIBLE);
        setDiscountPrice(pageController);
        TextView promoCodeNarrative = currentRootLayout.findViewById(R.id.promo_code_des);
        promoCodeNarrative.setText(priceOptions.getShortNarrative());
        ViewGroup summaryBox = currentRootLayout.findViewById(R.id.summary_data_with);
        setPaymentMethod(pageController, summaryBox);

        TextView boxPrice = summaryLayout.findViewById(R.id.summary_box_price);
        boxPrice.setText(OfferUtils.getPreviousPrice(selectedOffer, priceOptions));
        // Wires the remove link so the applied code can be taken off from this state.
        removePromoCodeMethod();
    }

    /**
     * Needs onShow to have taken the promo path, since it reads currentRootLayout, summaryLayout
     * and the done box. It swaps in the new options, preferred option and price, then restores the
     * regular price and the entry box.
     */
    public void onPromoCodeRemovedWithSuccess(PageController pageController, PaymentOptionsContent result) {
        setSpinnerVisibilityState(View.GONE);
        this.paymentOptionsContent = result;
        // The preferred option from the result replaces whatever option was selected before.
        this.selectedPaymentOption = result.getPreferred();
        this.priceOptions = result.getPrice();
        this.promoCodeDone = currentRootLayout.findViewById(R.id.promo_code_done);
        if (promoCodeEdit != null) {
            promoCodeEdit.getText().clear();
        }
        TextView boxPrice = summaryLayout.findViewById(R.id.summary_box_price);
        boxPrice.setText(OfferUtils.getFormattedPrice(selectedOffer));
        promoCodeDone.setVisibility(View.GONE);
        // Rebuilding the entry box attaches the watcher and button handler again and redraws the
        // payment method with the new options.
        setPromoCodeInsert(pageController);
        hasPaymentPinSetup(pageController);
    }

    /**
     * Requires the entry box views from setPromoCodeInsert, because it dereferences
     * btnApplyPromoCode, promoCodeInsert and promoCodeEdit without null checks.
     */
    public void onPromoCodeAddedWithSuccess(PageController pageController, PaymentOptionsContent result) {
        btnApplyPromoCode.setEnabled(true);
        setSpinnerVisibilityState(View.GONE);
        this.paymentOptionsContent = result;
        this.selectedPaymentOption = result.getPreferred();
        this.priceOptions = result.getPrice();
        this.promoCodeDone = currentRootLayout.findViewById(R.id.promo_code_done);
        promoCodeInsert.setVisibility(View.GONE);
        promoCodeDone.setVisibility(View.VISIBLE);
        // Clearing the field runs the watcher, which disables the apply button again right after
        // it was enabled at the top.
        promoCodeEdit.getText().clear();
        setDiscountPrice(pageController);
        TextView promoCodeNarrativeOnValidation = currentRootLayout.findViewById(R.id.promo_code_des);
        // A freshly applied code shows the full promo narrative, while the already-applied path on
        // first show uses the short narrative.
        promoCodeNarrativeOnValidation.setText(this.priceOptions.getPromoCodeNarrative());
        ViewGroup summaryBox = currentRootLayout.findViewById(R.id.summary_data_with);
        setPaymentMethod(pageController, summaryBox);
        TextView boxPrice = summaryLayout.findViewById(R.id.summary_box_price);
        boxPrice.setText(OfferUtils.getPreviousPrice(selectedOffer, priceOptions));
        // The button label is recomputed because the new total may now be zero, which switches it
        // to the FFF label.
        removePromoCodeMethod();
        hasPaymentPinSetup(pageController);
    }

    /**
     * A dismissed error only ends the loading state. Otherwise the message, yellow border and a
     * height recalculation make the open box grow to fit the error line.
     */
    public void onPromoCodeAddedWithFailure(String promoCodeError, boolean userDismissedError) {
        setSpinnerVisibilityState(View.GONE);
        btnApplyPromoCode.setEnabled(true);
        if (!userDismissedError) {
            promoCodeEdit.setBackground(ContextCompat.getDrawable(MainAppModule.mainApp(), R.drawable.edit_text_yellow_border));
            errorCode.setVisibility(View.VISIBLE);
            errorCode.setText(promoCodeError);
            promoCodeInsert.restartLayoutHeight();
        }
    }

    /**
     * Null-safe, so calling it before the entry box exists does nothing.
     */
    public void clearPromoCodeEditText() {
        if (promoCodeEdit != null) {
            promoCodeEdit.getText().clear();
        }
    }

    /**
     * Shown only when the offer has a RevocationPolicy link. The saved tick and error visibility
     * are restored before the listeners are attached, so restoring fires neither listener.
     */
    private void setRevocationPolicy(PageController pageController) {
        if (this.selectedOffer.tryGetLink(RelType.RevocationPolicy).isPresent()) {
            ViewGroup policyGroup = currentRootLayout.findViewById(R.id.policy_terms);
            TextView policyReturnsFAQ = policyGroup.findViewById(R.id.txt_policy_revocation);
            policyGroup.setVisibility(View.VISIBLE);
            setPolicyReturnsFAQ(pageController, policyGroup);
            checkBoxReturnsPolicy = policyGroup.findViewById(R.id.policy_check_box);
            checkBoxReturnsPolicy.setChecked(isPolicyChecked);
            setChangeCheckBoxTextColor(checkBoxReturnsPolicy.isChecked(), policyReturnsFAQ, pageController);
            setErrorPolicy(policyGroup, isPolicyErrorMessageVisible);
            // Tapping the text flips the box. The change listener then runs as well, so the
            // hide-error logic and colouring run twice, with the same result.
            policyReturnsFAQ.setOnClickListener(view -> {
                checkBoxReturnsPolicy.setChecked(!checkBoxReturnsPolicy.isChecked());
                setPolicyCheckBoxLogic(checkBoxReturnsPolicy.isChecked(), policyReturnsFAQ, policyGroup, pageController);
            });
            checkBoxReturnsPolicy.setOnCheckedChangeListener((checkBox, ischeked) -> {
                setPolicyCheckBoxLogic(ischeked, policyReturnsFAQ, policyGroup, pageController);
                setChangeCheckBoxTextColor(ischeked, policyReturnsFAQ, pageController);
            });
        }
    }

    /**
     * Uses the same RevocationPolicy link test as the returns policy, so the two policy groups
     * always appear together.
     */
    private void setCancellationPolicyRevocation(PageController pageController) {
        if (this.selectedOffer.tryGetLink(RelType.RevocationPolicy).isPresent()) {
            ViewGroup policyCancellationGroup = currentRootLayout.findViewById(R.id.policy_cancellation_terms);
            policyCancellationGroup.setVisibility(View.VISIBLE);
            TextView cancellationPolicyReturnsFAQ = policyCancellationGroup.findViewById(R.id.txt_cancellation_policy_revocation);
            checkBoxReturnsCancellationPolicy = policyCancellationGroup.findViewById(R.id.policy_cancellation_check_box);
            checkBoxReturnsCancellationPolicy.setChecked(isCancellationPolicyChecked);
            setChangeCheckBoxTextColor(checkBoxReturnsCancellationPolicy.isChecked(), cancellationPolicyReturnsFAQ, pageController);
            setErrorCancellationPolicy(policyCancellationGroup, isCancellationPolicyErrorMessageVisible);
            // The lambda reads the checkbox rather than its own argument; both hold the same new
            // state by the time the listener runs.
            checkBoxReturnsCancellationPolicy.setOnCheckedChangeListener((checkBox, ischekced) -> {
                setCancellationCheckBoxLogic(checkBoxReturnsCancellationPolicy.isChecked(), cancellationPolicyReturnsFAQ, policyCancellationGroup, pageController);
                setChangeCheckBoxTextColor(ischekced, cancellationPolicyReturnsFAQ, pageController);
            });
            cancellationPolicyReturnsFAQ.setOnClickListener(view -> {
                checkBoxReturnsCancellationPolicy.setChecked(!checkBoxReturnsCancellationPolicy.isChecked());
                setCancellationCheckBoxLogic(checkBoxReturnsCancellationPolicy.isChecked(), cancellationPolicyReturnsFAQ, policyCancellationGroup, pageController);
            });
        }
    }

    /**
     * Checking hides the error and records GONE for saving. Unchecking never shows it again; only
     * processTransaction sets it visible.
     */
    private void setPolicyCheckBoxLogic(boolean isCheck, TextView policyReturnsFAQ, ViewGroup policyGroup, PageController pageController) {
        if (isCheck) {
            isPolicyErrorMessageVisible = View.GONE;
            setErrorPolicy(policyGroup, View.GONE);
        }
        setChangeCheckBoxTextColor(isCheck, policyReturnsFAQ, pageController);
    }

    /**
     * Same rule as the returns policy, kept in its own visibility field so each error is saved and
     * restored on its own.
     */
    private void setCancellationCheckBoxLogic(boolean isCheck, TextView cancellationPolicyReturnsFAQ, ViewGroup policyCancellationGroup, PageController pageController) {
        if (isCheck) {
            isCancellationPolicyErrorMessageVisible = View.GONE;
            setErrorCancellationPolicy(policyCancellationGroup, View.GONE);
        }
        setChangeCheckBoxTextColor(isCheck, cancellationPolicyReturnsFAQ, pageController);
    }

    /**
     * Shown only for a non-empty pending action link. The text click lambda refers to
     * checkBoxMarketing before it is assigned, which is fine because it runs only on a later tap.
     */
    private void setMarketingPreferences(PageController pageController) {
        if (this.marketingPendingActionLink != null && !this.marketingPendingActionLink.isEmpty()) {
            ViewGroup marketingPreferencesGroup = currentRootLayout.findViewById(R.id.marketing_preferences);
            TextView marketingText = marketingPreferencesGroup.findViewById(R.id.txt_marketing_preferences);
            marketingText.setOnClickListener(view -> {
                checkBoxMarketing.setChecked(!checkBoxMarketing.isChecked());
                setChangeCheckBoxTextColor(checkBoxMarketing.isChecked(), marketingText, pageController);
            });
            marketingPreferencesGroup.setVisibility(View.VISIBLE);
            checkBoxMarketing = marketingPreferencesGroup.findViewById(R.id.marketing_check_box);
            checkBoxMarketing.setChecked(this.isMarketingChecked);
            setChangeCheckBoxTextColor(checkBoxMarketing.isChecked(), marketingText, pageController);
            checkBoxMarketing.setOnCheckedChangeListener((checkBox, isCheck) -> setChangeCheckBoxTextColor(isCheck, marketingText, pageController));
        }
    }

    /**
     * The "{{" position marks the start of the link, and the span length is the label length.
     * Example: "Read our {{policyTermsSkyLink}} now" with label "returns policy" gives start 9 and
     * end 23, and after replacement 9 to 23 covers "returns policy".
     */
    private void setPolicyReturnsFAQ(PageController pageController, ViewGroup policyGroup) {
        SkyResources resources = (SkyResources) pageController.getResources();
        TextView policyReturnsFAQ = policyGroup.findViewById(R.id.txt_policy_revocation);
        String policyText = resources.getString(R.string.policyTerms);
        String mandatoryLabel = resources.getString(R.string.policyTermsSkyLink);
        int indexTagIni = policyText.indexOf("{{");
        int indexTagFinal = policyText.indexOf("{{") + mandatoryLabel.length();
        // No "{{" in the text, or text too short to reach the computed end, falls back to plain
        // text with no link.
        if (indexTagIni == -1 || indexTagFinal == -1 || policyText.length() <= indexTagFinal) {
            policyReturnsFAQ.setText(policyText);
        } else {
            // replaceAll takes a regex, so the braces are escaped. The placeholder name is the
            // resource entry name of the label string.
            String tag = "\\{\\{" + resources.getResourceEntryName(R.string.policyTermsSkyLink) + "\\}\\}";
            String textReplaced = policyText.replaceAll(tag, mandatoryLabel);
            Spannable termsAndConditionsSpannable = Spannable.Factory.getInstance().newSpannable(textReplaced);
            SkyClickableSpan clickableSpan = new SkyClickableSpan(resources.getColor(R.color.light_blue_1)) {
                @Override
                public void onClick(View widget) {
                    ctaDispatcher.fireOnPolicyFAQClick();
                }
            };
            termsAndConditionsSpannable.setSpan(clickableSpan, indexTagIni, indexTagFinal,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what passes taps on the span to its onClick.
            policyReturnsFAQ.setMovementMethod(LinkMovementMethod.getInstance());
            policyReturnsFAQ.setText(termsAndConditionsSpannable);
        }
    }

    /**
     * View.findViewById also matches the view itself, so callers can pass either the policy group
     * or the whole root layout.
     */
    private void setErrorPolicy(ViewGroup group, int isErrorMessageVisible) {
        ViewGroup contain = group.findViewById(R.id.policy_terms);
        View errorMessage = contain.findViewById(R.id.txt_policy_revocation_error);
        errorMessage.setVisibility(isErrorMessageVisible);
    }

    private void setErrorCancellationPolicy(ViewGroup group, int isErrorMessageVisible) {
        ViewGroup contain = group.findViewById(R.id.policy_cancellation_terms);
        View errorMessage = contain.findViewById(R.id.txt_cancellation_policy_revocation_error);
        errorMessage.setVisibility(isErrorMessageVisible);
    }

    /**
     * The identity check compares references, so a new but equal options object still resets the
     * selection to its preferred option.
     */
    public void processTransaction(PaymentOptionsContent paymentOptionsContentUpdate, String marketingPendingActionLink) {
        // Updated options replace the stored ones before validation, so the preferred option from
        // the update is the one sent on; the same options keep the option the summary shows (a
        // contract chosen through the change-contract link).
        if (paymentOptionsContentUpdate != this.paymentOptionsContent) {
            this.selectedPaymentOption = paymentOptionsContentUpdate.getPreferred();
        }
        this.paymentOptionsContent = paymentOptionsContentUpdate;
        this.marketingPendingActionLink = marketingPendingActionLink;

        // Each unchecked policy box shows its own error and blocks the transaction. Both are
        // checked, so both errors can appear from a single tap.
        boolean isPolicyAccepted = true;

        if (this.checkBoxReturnsPolicy != null && !this.checkBoxReturnsPolicy.isChecked()) {
            isPolicyErrorMessageVisible = View.VISIBLE;
            setErrorPolicy(this.currentRootLayout, View.VISIBLE);
            isPolicyAccepted = false;
        }
        if (this.checkBoxReturnsCancellationPolicy != null && !this.checkBoxReturnsCancellationPolicy.isChecked()) {
            isCancellationPolicyErrorMessageVisible = View.VISIBLE;
            setErrorCancellationPolicy(this.currentRootLayout, View.VISIBLE);
            isPolicyAccepted = false;
        }
        // A visible spinner means a promo apply or remove is still waiting for its callback, and
        // continuing is blocked until that callback hides it.
        if (this.spinner != null && this.spinner.getVisibility() == View.VISIBLE) {
            isPolicyAccepted = false;
        }
        if (isPolicyAccepted) {
            // Marketing consent counts as true only when the opt-in box was built and is ticked.
            ctaDispatcher.fireOnContinueTransaction(selectedPaymentOption, userAddressesInfo, deliveryAddress,
                    this.checkBoxMarketing != null && this.checkBoxMarketing.isChecked(), marketingPendingActionLink);
        }
    }

    /**
     * Makes the root visible, builds both policy groups and wires the payment button. The groups
     * must exist before a tap so processTransaction can validate their checkboxes.
     */
    private void setPaymentButtonConstrains(PageController pageController) {
        if (this.currentRootLayout != null) {
            this.currentRootLayout.setVisibility(View.VISIBLE);
            setRevocationPolicy(pageController);
            setCancellationPolicyRevocation(pageController);
            this.currentRootLayout.findViewById(R.id.transaction_payment_button).setOnClickListener(view -> {
                HypermediaLink addLink = this.paymentOptionsContent.tryGetPendingActionsLink();
                boolean priceIsZero = BigDecimal.ZERO.compareTo(new BigDecimal(priceOptions.getTotalPrice())) == 0;
                if (TextUtils.isEmpty(priceOptions.getTotalPrice())) priceIsZero = false;
                // A missing pending actions link or a zero total goes straight to validation;
                // "0.00" counts as zero. Any other case hands the link to the dispatcher instead.
                if (addLink == null || priceIsZero) {
                    processTransaction(this.paymentOptionsContent, this.marketingPendingActionLink);
                } else {
                    ctaDispatcher.firePendingActions(selectedPaymentOption != null && selectedPaymentOption.isDigitalWallet(), isPreOrder(), addLink);
                }
            });
        }
    }

    /**
     * Only called for the EDR layout. A pre-order adds the price guarantee link and the digital
     * release date, and a titled physical fulfilment adds its own release date.
     */
    private void setEDRandPreOrderReleaseDates(PageController pageController) {
        AndroidTimeFormatter formatter = new AndroidTimeFormatter();
        SkyResources res = (SkyResources) pageController.getResources();

        if (isPreOrder()) {
            TextView priceGuaranteeLink = currentRootLayout.findViewById(R.id.summary_box_price_guarantee_link);
            priceGuaranteeLink.setVisibility(View.VISIBLE);
            priceGuaranteeLink.setOnClickListener(view -> ctaDispatcher.fireOnViewPreOrderPriceGuarantee());
            // The digital date text is built for the offer's HD definition, whatever definition
            // the summary line shows.
            String definition = selectedOffer.getDefinition(VideoDefinition.HD).toString();
            String dateText = OfferUtils.getDigitalReleaseDateText(formatter, res, R.string.orderSummary_digitalReleaseDate,
                    selectedOffer.getReleaseDate(), definition);

            TextView digitalReleaseDate = currentRootLayout.findViewById(R.id.release_date_digital);
            digitalReleaseDate.setVisibility(View.VISIBLE);
            digitalReleaseDate.setText(Html.fromHtml(dateText));

        }

        if (isPhysicalFulfilmentPresent()) {
            PhysicalFulfilment physicalFulfilment = this.selectedOffer.getPhysicalFulfilment().get();
            if (physicalFulfilment.getTitle().isPresent() && (isEarlyRelease() || isPreOrder())) {

                // An absent physical release date is passed on as null to the formatter.
                String releaseDate = physicalFulfilment.getReleaseDate().isPresent() ?
                        physicalFulfilment.getReleaseDate().get() : null;
                String dateText = OfferUtils.getReleaseDateText(formatter, res, R.string.orderSummary_physicalReleaseDate,
                        releaseDate, physicalFulfilment.getTitle().get());

                TextView physicalReleaseDate = currentRootLayout.findViewById(R.id.release_date_physical);
                physicalReleaseDate.setVisibility(View.VISIBLE);
                physicalReleaseDate.setText(Html.fromHtml(dateText));
            }
        }
    }

    /**
     * Ticked boxes show white text and unticked ones grey; every checkbox label on this screen
     * uses this.
     */
    private void setChangeCheckBoxTextColor(boolean isChecked, TextView textView, PageController pageController) {
        if (isChecked) {
            textView.setTextColor(ContextCompat.getColor(pageController.getApplicationContext(), R.color.white));
        } else {
            textView.setTextColor(ContextCompat.getColor(pageController.getApplicationContext(), R.color.grey));
        }
    }

    /**
     * Early release means physical fulfilment exists but is not yet available for delivery; a
     * digital-only offer is never early release.
     */
    private boolean isEarlyRelease() {
        return isPhysicalFulfilmentPresent() && !this.selectedOffer.getPhysicalFulfilment().get().isAvailableForDelivery();
    }

    private boolean isPreOrder() {
        return this.selectedOffer.getAvailability() == Availability.PreOrder;
    }

    private boolean isPhysicalFulfilmentPresent() {
        return this.selectedOffer.getPhysicalFulfilment().isPresent();
    }

    /**
     * Depends on the current paymentOptionsContent, so its answer can change after a promo
     * callback replaces the options.
     */
    private boolean isPromoCodeAvailable() {
        return this.paymentOptionsContent.tryGetPromoCodeNavigationLink().isPresent();
    }

    /**
     * Null-safe, because the spinner is only found when the promo box is set up.
     */
    public void setSpinnerVisibilityState(int visibility) {
        if (this.spinner != null) {
            this.spinner.setVisibility(visibility);
        }
    }

    /**
     * The remove request uses the offer's PaymentOptions link, which must be present, since get()
     * is called on it when tapped.
     */
    private void removePromoCodeMethod() {
        TextView removePromoCode = currentRootLayout.findViewById(R.id.remove_promo_code);
        removePromoCode.setOnClickListener(view -> {
            setSpinnerVisibilityState(View.VISIBLE);
            ctaDispatcher.fireOnRemovePromoCodeClick(selectedOffer.tryGetLink(RelType.PaymentOptions).get());
        });
    }

    /**
     * Always uses the current option, options and price, so calling it after a promo result
     * redraws the box with the new values.
     */
    private void setPaymentMethod(PageController pageController, ViewGroup view) {
        setPaymentLogic(pageController, selectedPaymentOption, view, selectedOffer,
                paymentOptionsContent, this.priceOptions);
    }

    /**
     * The result is the discount symbol, a space and the formatted discount; symbol S and price P
     * give "S P".
     */
    private void setDiscountPrice(PageController pageController) {
        TextView discountValue = currentRootLayout.findViewById(R.id.discount_value);
        discountValue.setText(String.format("%1$s %2$s",
                pageController.getResources().getString(R.string.discountSymbol), OfferUtils.getFormattedPrice(selectedOffer.getCurrencySymbol(), priceOptions.getDiscountValue())));
    }

    /**
     * Set in onShow from the offer; setSummaryBoxInfo tests only for RENT, to show the rental info
     * line.
     */
    enum Type {
        BUY, RENT, EDR
    }
}
