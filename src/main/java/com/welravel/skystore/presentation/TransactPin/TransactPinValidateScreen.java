/*
 * A PIN entry screen that confirms a purchase. It is built either from explicit values, where the
 * validate URL, payment option and offer are checked non-null, or through CREATOR from a Bundle
 * that saveScreenState wrote, which also carries the typed PIN and any shown error text. onShow
 * works out the offer labels and an optional summary line, and initializeViews then finds the
 * widgets, wires the cancel, OK and forgot-PIN handlers, and restores the PIN and error. Pressing
 * OK with a PIN shows progress, disables the entry's back button and sends the PIN and URL through
 * the CTA dispatcher. The outcome comes back through reset, invalidPinAttempts, setPinFailedError
 * or onInvalidPin, each of which hides progress. Widget fields are set only in initializeViews, so
 * every view method except getPin needs onShow to have run first.
 */
package com.welravel.skystore.presentation.TransactPin;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.OfferUtils;
import com.welravel.skystore.core.view.widget.SkyPinEntryView;
import com.welravel.skystore.models.catalog.Availability;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.PaymentMode;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

public class TransactPinValidateScreen extends TransactPinScreenBase implements SkyPinEntryView.OnPinEntryListener {

    /**
     * Despite its name, this key stores the error text shown at save time, or "" when the error
     * was hidden, rather than a visibility flag.
     */
    private static final String STATE_ERROR_MESSAGE_VISIBLE = "error_message_visible";
    private static final String STATE_CURRENT_PIN = "saved_pin";

    /**
     * Rebuilds a screen from a saved Bundle by way of the private constructor.
     */
    public static final ScreenController.Creator<TransactPinValidateScreen> CREATOR = arguments -> new TransactPinValidateScreen(arguments);

    private static final String PARAM_SELECTED_OFFER = "selectedOfferLabelsParameter";
    private static final String PARAM_MARKETING_PENDING_ACTION = "marketingPendingAction";
    private static final String PARAM_PAYMENT_OPTION = "paymentOption";
    private static final String PARAM_DELIVERY_ADDRESSES = "deliveryAddresses";
    private static final String PARAM_USER_ADDRESSES = "userAddresses";
    private static final String PARAM_MARKETING_IS_CHECK = "marketingIsCheck";
    private static final String PARAM_VALIDATE_PIN_URL = "validatePinUrl";


    private TextView txtPinHeader;
    private TextView btnOk;
    private TextView txtError;
    private TextView txtForgot;
    private View progressBar;
    private SkyPinEntryView pinEntry;

    private boolean isTextErrorVisible = false;
    private String errorText = "";
    private String currentPin = "";

    private final String marketingPendingActionLink;
    private final OfferModel offerModel;
    private final PaymentOption paymentOption;
    private final UserAddressesContent userAddresses;
    private final DeliveryAddressInfo deliveryAddress;
    private final boolean isMarketingChecked;
    private final String validatePinUrl;


    /**
     * Mirrors saveScreenState, so each key read here must match the one written there. A key that
     * is missing comes back null, or false for the boolean.
     */
    private TransactPinValidateScreen(Bundle arguments) {
        this.offerModel = arguments.getParcelable(PARAM_SELECTED_OFFER);
        this.marketingPendingActionLink = arguments.getString(PARAM_MARKETING_PENDING_ACTION);
        this.deliveryAddress = arguments.getParcelable(PARAM_DELIVERY_ADDRESSES);
        this.userAddresses = arguments.getParcelable(PARAM_USER_ADDRESSES);
        this.paymentOption = arguments.getParcelable(PARAM_PAYMENT_OPTION);
        this.isMarketingChecked = arguments.getBoolean(PARAM_MARKETING_IS_CHECK);
        this.validatePinUrl = arguments.getString(PARAM_VALIDATE_PIN_URL);
        this.currentPin = arguments.getString(STATE_CURRENT_PIN);
        this.errorText = arguments.getString(STATE_ERROR_MESSAGE_VISIBLE);
    }

    /**
     * The user addresses, the delivery address and the marketing link are not checked and may be
     * null. currentPin and errorText keep their "" defaults on this path.
     */
    public TransactPinValidateScreen(String validatePinUrl, PaymentOption paymentOption, UserAddressesContent userAddresses, DeliveryAddressInfo deliveryAddress, String marketingPendingActionLink, OfferModel offerModel, boolean isMarketingChecked) {

        Preconditions.checkNotNull(validatePinUrl);
        Preconditions.checkNotNull(paymentOption);
        Preconditions.checkNotNull(offerModel);
        Preconditions.checkNotNull(isMarketingChecked);

        this.validatePinUrl = validatePinUrl;
        this.paymentOption = paymentOption;
        this.userAddresses = userAddresses;
        this.deliveryAddress = deliveryAddress;
        this.marketingPendingActionLink = marketingPendingActionLink;
        this.offerModel = offerModel;
        this.isMarketingChecked = isMarketingChecked;
    }

    @Override
    protected int getScreenLayoutId() {
        return R.layout.transact_pin_validate;
    }

    @Override
    public void onShow(PageController pageController) {
        super.onShow(pageController);

        // The labels supply the OK button's text, and a null CTA hides the button in
        // initializeViews.
        OfferUtils.OfferLabels offerLabels = OfferUtils.getOfferLabels(offerModel, MainAppModule.mainApp().getResources());

        String pinSummary = getPinSummary(offerModel, paymentOption, pageController);

        initializeViews(offerLabels, pinSummary, pageController);
    }

    @Override
    public void saveScreenState(Bundle arguments) {
        arguments.putString(PARAM_VALIDATE_PIN_URL, validatePinUrl);
        arguments.putBoolean(PARAM_MARKETING_IS_CHECK, isMarketingChecked);
        arguments.putParcelable(PARAM_PAYMENT_OPTION, paymentOption);
        arguments.putParcelable(PARAM_USER_ADDRESSES, userAddresses);
        arguments.putParcelable(PARAM_DELIVERY_ADDRESSES, deliveryAddress);
        arguments.putString(PARAM_MARKETING_PENDING_ACTION, marketingPendingActionLink);
        arguments.putParcelable(PARAM_SELECTED_OFFER, offerModel);
        arguments.putString(STATE_CURRENT_PIN, getPin());
        // Error text is kept only while it is visible, so a hidden error restores as "" and stays
        // hidden.
        arguments.putString(STATE_ERROR_MESSAGE_VISIBLE, txtError.getVisibility() == View.VISIBLE ? txtError.getText().toString() : "");
    }

    /**
     * Returns null when the payment mode is SkyDEPayment. Otherwise it returns the "don't forget"
     * text for a Regular offer that is not free, the pre-order terms for a PreOrder offer, and
     * null for anything else, such as a free Regular offer. A null result hides the summary view.
     */
    private String getPinSummary(OfferModel offerModel, PaymentOption paymentOption, PageController pageController) {
        if (paymentOption.getPaymentMode() != PaymentMode.SkyDEPayment) {
            if (offerModel.getAvailability().equals(Availability.Regular) && !offerModel.isFree()) {
                return pageController.getString(R.string.transactPinDontForget);
            } else {
                if (offerModel.getAvailability().equals(Availability.PreOrder)) {
                    return pageController.getString(R.string.transactPinPreOrderTerms);
                }
            }
        }

        return null;
    }

    public void initializeViews(OfferUtils.OfferLabels offerLabels, String pinSummary, PageController pageController) {

        ImageView cancelButton = (ImageView) pageController.findViewById(R.id.img_action_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> ctaDispatcher.fireNavigationBack());
        }

        progressBar = pageController.findViewById(R.id.prg_pin);
        pinEntry = (SkyPinEntryView) pageController.findViewById(R.id.view_pin_entry);
        pinEntry.setOnPinEntryListener(this);

        btnOk = (TextView) pageController.findViewById(R.id.btn_ok);
        String btnOkText = offerLabels.getTransactCTA();
        // Without a CTA label there is no OK button on screen at all.
        if (btnOkText == null) {
            btnOk.setVisibility(View.GONE);
        } else {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText(btnOkText);
            btnOk.setOnClickListener(view -> {
                // An empty PIN shows the invalid-PIN error locally and never reaches the server.
                if (TextUtils.isEmpty(getPin())) {
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText(MainAppModule.mainApp().getString(R.string.incorrectPinEnterAValidPin));
                } else {
                    // Progress and the disabled back button stay in place until one of the result
                    // methods below calls hideProgress; the back button is not re-enabled anywhere
                    // in this file.
                    showProgress();
                    setBackButtonEnabled(false);
                    ((CTAHandler.Dispatcher) ctaDispatcher).fireValidatePin(getPin(), validatePinUrl);
                }
            });
        }


        txtPinHeader = (TextView) pageController.findViewById(R.id.txt_title);
        TextView txtPinSummary = (TextView) pageController.findViewById(R.id.pin_summary);
        txtError = (TextView) pageController.findViewById(R.id.txt_error);
        txtForgot = (TextView) pageController.findViewById(R.id.txt_forgot_pin);

        txtPinHeader.setText(pageController.getString(R.string.transactTitlePin));

        if (pinSummary == null) {
            txtPinSummary.setVisibility(View.GONE);
        } else {
            txtPinSummary.setVisibility(View.VISIBLE);
            txtPinSummary.setText(pinSummary);
        }

        // The click listener set here is the fallback for plain text.
        txtForgot.setVisibility(View.VISIBLE);
        txtForgot.setOnClickListener(view -> ctaDispatcher.fireForgottenPin());

        // A text that already carries a link handles the click itself
        if (pageController.getString(R.string.transactForgotPin) != null && pageController.getString(R.string.transactForgotPin).contains("href")) {
            txtForgot.setOnClickListener(null);
        }

        // LinkMovementMethod, together with the Html rendering below, makes an href in the string
        // into a tappable span.
        txtForgot.setMovementMethod(LinkMovementMethod.getInstance());
        txtForgot.setText(Html.fromHtml(pageController.getString(R.string.transactForgotPin)));

        // The widget is cleared before the restored PIN is written, so the widget holds the saved
        // PIN rather than stale input.
        pinEntry.reset();

        if (isTextErrorVisible) {
            txtError.setText(errorText);
            txtError.setVisibility(View.VISIBLE);
        }

        setPin(currentPin);

        // Restored error text, which is non-empty only if an error was visible when the state was
        // saved, is shown again.
        if (!errorText.isEmpty()) {
            txtError.setText(errorText);
            txtError.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // Any earlier error is hidden while a request is in flight.
        txtError.setVisibility(View.GONE);
    }

    public void hideProgress() {
        // INVISIBLE keeps the bar's layout space, so the views around it do not shift when it
        // hides.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public String getPin() {
        // Returns null before initializeViews has run.
        return pinEntry != null ? pinEntry.getPin() : null;
    }

    public void setPin(String pin) {
        pinEntry.setPin(pin);
    }

    /**
     * Replaces the title, clears the entry and ends the progress state. The OK button is disabled
     * only when it is actually shown.
     */
    public void reset(String title) {
        txtPinHeader.setText(title);
        pinEntry.reset();
        if (btnOk.isShown()) {
            btnOk.setEnabled(false);
        }
        hideProgress();
        pinEntry.invalidate();
    }

    public void setBackButtonEnabled(boolean status) {
        pinEntry.setBackButtonEnabled(status);
    }

    /**
     * Shows the remaining attempts formatted into the message, then clears the entry and ends
     * progress.
     */
    public void invalidPinAttempts(PageController pageController, Integer numberOfAttempts) {
        txtError.setText(pageController.getString(R.string.transactPinAvailableAttempts, numberOfAttempts));
        txtError.setVisibility(View.VISIBLE);
        pinEntry.reset();
        setPin("");
        hideProgress();
    }

    public void setPinFailedError() {
        txtError.setVisibility(View.VISIBLE);
        txtError.setText(MainAppModule.mainApp().getString(R.string.incorrectPinEnterAValidPin));
        pinEntry.reset();
        setPin("");
        hideProgress();
    }

    /**
     * Makes the error view visible with whatever text it last held, because no new text is set
     * here.
     */
    public void onInvalidPin() {
        txtError.setVisibility(View.VISIBLE);
        pinEntry.reset();
        hideProgress();
    }

    public void onUpdatePin(String pin) {
    }

    /**
     * Cancelling inside the PIN widget navigates back, just like the cancel image.
     */
    public void onPinEntryCancelled() {
        ctaDispatcher.fireNavigationBack();
    }

    /**
     * Any edit to the PIN hides the current error.
     */
    public void onTextChanged() {
        txtError.setVisibility(View.GONE);
    }

    public void onPinEntered(String pin) {
    }
}
