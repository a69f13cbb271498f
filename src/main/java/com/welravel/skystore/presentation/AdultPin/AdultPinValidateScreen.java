/*
 * Shows the adult PIN entry screen, reports user actions through the inherited ctaDispatcher, and
 * checks the entered PIN with the injected ParentalPinChecker. onShow binds the views through
 * initializeViews and restores any saved PIN and error text; when no state was saved, it shows the
 * stored attempt count instead. onPinEntered only shows progress and fires a validate event, while
 * validatePin runs the check itself, passing onPinIsInvalid and onPinBecameLocked as failure
 * callbacks. saveScreenState and the Bundle constructor use the same three keys, so a recreated
 * screen gets back the PIN, the visible error and the rating.
 */
package com.welravel.skystore.presentation.AdultPin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.task.AdultPinSyncTask;
import com.welravel.skystore.core.model.checker.ParentalPinChecker;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.checker.ParentalPinCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.view.widget.SkyPinEntryView;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.ThreadUtils;

public class AdultPinValidateScreen extends AdultPinScreenBase implements SkyPinEntryView.OnPinEntryListener {

    /**
     * The page framework rebuilds the screen from a saved Bundle through this method reference to
     * the private constructor.
     */
    public static final ScreenController.Creator<AdultPinValidateScreen> CREATOR = AdultPinValidateScreen::new;
    private static final String STATE_CURRENT_PIN = "saved_pin";
    private static final String STATE_ERROR_MESSAGE_VISIBLE = "error_message_visible";
    private static final String PARAM_RATING = "rating";
    private SkyPinEntryView pinEntry;
    private TextView txtError;
    private TextView txtPinHeader;
    private TextView txtForgot;
    private View progressBar;
    private String errorText = "";
    private String currentPin = "";
    private SkyPreferences skyPreferences;
    private ParentalPinChecker offlineParentalPinChecker;
    private String ratingId;

    public AdultPinValidateScreen(SkyPreferences skyPreferences, ParentalPinChecker offlineParentalPinChecker, String ratingId) {
        Preconditions.checkNotNull(skyPreferences);
        Preconditions.checkNotNull(offlineParentalPinChecker);
        Preconditions.checkNotNull(ratingId);
        this.skyPreferences = skyPreferences;
        this.offlineParentalPinChecker = offlineParentalPinChecker;
        this.ratingId = ratingId;
    }

    /**
     * Dependencies come from the module singletons here, because a Bundle can only carry strings
     * such as the rating, PIN and error text.
     */
    private AdultPinValidateScreen(Bundle pageData) {
        skyPreferences = SkyPreferencesModule.skyPreferences();
        this.offlineParentalPinChecker = ParentalPinCheckerModule.parentalPinChecker();
        this.ratingId = pageData.getString(PARAM_RATING);
        currentPin = pageData.getString((STATE_CURRENT_PIN));
        errorText = pageData.getString(STATE_ERROR_MESSAGE_VISIBLE);
    }

    @Override
    protected int getScreenLayoutId() {
        return R.layout.adult_pin_validate_activity;
    }

    @Override
    public void saveScreenState(Bundle pageData) {
        pageData.putString(STATE_CURRENT_PIN, getPin());
        // Only error text that is on screen is stored, otherwise an empty string, so the empty
        // check in initializeViews skips restoring a hidden message.
        pageData.putString(STATE_ERROR_MESSAGE_VISIBLE, txtError.getVisibility() == View.VISIBLE ? txtError.getText().toString() : "");
        pageData.putString(PARAM_RATING, ratingId);
    }

    @Override
    public void onShow(PageController controller) {
        super.onShow(controller);
        initializeViews(controller);
        // A stored count of -1 means no count has been recorded yet. Example: 3 available and 1
        // offline gives a message showing 2 attempts left. The message is skipped when a PIN or
        // error was restored, so it does not cover the restored state.
        int availableAttempts = skyPreferences.getInt("availableAttempts", -1);
        int offlineAttempts = skyPreferences.getInt("offlineAttempts", 0);
        if (availableAttempts >= 0 && currentPin.isEmpty() && errorText.isEmpty()) {
            initialPinAttempts(availableAttempts - offlineAttempts);
        }
    }

    /**
     * Runs on every show, so listeners and views are bound again for the current controller before
     * any restored state is applied.
     */
    public void initializeViews(PageController controller) {
        ImageView imgCancel = (ImageView) controller.findViewById(R.id.img_action_cancel);
        if (imgCancel != null) {
            imgCancel.setOnClickListener(v -> ctaDispatcher.fireNavigationBack());
        }
        progressBar = controller.findViewById(R.id.prg_pin);
        pinEntry = (SkyPinEntryView) controller.findViewById(R.id.view_pin_entry);
        pinEntry.setOnPinEntryListener(this);
        txtPinHeader = (TextView) controller.findViewById(R.id.txt_title);
        txtError = (TextView) controller.findViewById(R.id.txt_error);
        txtForgot = (TextView) controller.findViewById(R.id.txt_forgot_pin);
        txtPinHeader.setText(controller.getString(R.string.enterParentalPin));
        txtForgot.setVisibility(View.VISIBLE);
        txtForgot.setOnClickListener(v -> ctaDispatcher.fireForgottenPin());
        // A text containing a link handles the click itself
        if (controller.getString(R.string.transactForgotPin) != null && controller.getString(R.string.forgotPin).contains("href")) {
            txtForgot.setOnClickListener(null);
        }
        // LinkMovementMethod makes links in the HTML text from Html.fromHtml respond to taps.
        txtForgot.setMovementMethod(LinkMovementMethod.getInstance());
        txtForgot.setText(Html.fromHtml(controller.getString(R.string.forgotPin)));
        pinEntry.reset();
        txtError.setVisibility(View.VISIBLE);
        // Restores the saved digits after the reset above has cleared the entry view.
        setPin(currentPin);
        if (!errorText.isEmpty()) {
            txtError.setText(errorText);
            txtError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPinEntered(String pin) {
        // Hides the error and shows the spinner until a callback or initialPinAttempts calls
        // hideProgress.
        showProgress();
        ctaDispatcher.fireValidatePin(pin);
    }

    public void validatePin(boolean isOnline, PageController controller, boolean shouldFinish) {
        // checkPin returns true only when the PIN is accepted. On rejection it is given
        // onPinIsInvalid and onPinBecameLocked, so the UI update happens in those callbacks.
        if (offlineParentalPinChecker.checkPin(getPin(), ratingId, isOnline, this::onPinIsInvalid, this::onPinBecameLocked)) {
            if (shouldFinish) {
                controller.finish();
            }
            // The local broadcast reaches only receivers in this app process. A false shouldFinish
            // keeps the page open while still sending the broadcast and starting the sync task.
            Intent intent = new Intent("adultPinValidation.action");
            LocalBroadcastManager.getInstance(controller).sendBroadcast(intent);
            ThreadUtils.parallelExecute(AdultPinSyncTask.class);
        }
    }

    @Override
    public void onPinEntryCancelled() {
        ctaDispatcher.fireNavigationBack();
    }

    @Override
    public void onUpdatePin(String pin) {
        // Ignore this. We only care when the pin is entered.
    }

    @Override
    public void onTextChanged() {
        txtError.setVisibility(View.GONE);
    }

    /**
     * Shows the remaining attempts in white before any try, and clears the entry and the spinner.
     */
    public void initialPinAttempts(Integer availableAttempts) {
        txtError.setText(MainAppModule.mainApp().getString(R.string.adultPinDescriptionMessage, availableAttempts));
        txtError.setVisibility(View.VISIBLE);
        txtError.setTextColor(ContextCompat.getColor(MainAppModule.mainApp(), R.color.white));
        pinEntry.reset();
        setPin("");
        hideProgress();
    }

    // Hide the progress and report that the PIN has been locked
    private void onPinBecameLocked() {
        hideProgress();
        ctaDispatcher.fireSyncAdultPinService();
        ctaDispatcher.fireOnPinBlocked();
    }

    // Show the error matching the number of attempts left
    private void onPinIsInvalid(int availableAttempts) {
        // Zero attempts keeps whatever error text is already shown, a negative count shows the
        // generic incorrect-PIN message, and a positive count shows how many tries remain. Every
        // branch then asks the handler to sync the PIN service.
        if (availableAttempts == 0) {
            onInvalidPin();
        } else if (availableAttempts < 0) {
            setPinFailedError();
        } else {
            invalidPinAttempts(availableAttempts);
        }
        ctaDispatcher.fireSyncAdultPinService();
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        txtError.setVisibility(View.GONE);
    }

    public void hideProgress() {
        // INVISIBLE rather than GONE keeps the spinner's layout space, so the views around it do
        // not shift.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public String getPin() {
        // Returns null until initializeViews has bound the entry view.
        return pinEntry != null ? pinEntry.getPin() : null;
    }

    public void setPin(String pin) {
        pinEntry.setPin(pin);
    }

    public void reset(String pinHeaderText) {
        txtPinHeader.setText(pinHeaderText);
        pinEntry.reset();
        hideProgress();
        pinEntry.invalidate();
    }

    public void setBackButtonEnabled(boolean enabled) {
        pinEntry.setBackButtonEnabled(enabled);
    }

    public void invalidPinAttempts(Integer availableAttempts) {
        txtError.setVisibility(View.VISIBLE);
        txtError.setText(MainAppModule.mainApp().getString(R.string.transactPinAvailableAttempts, availableAttempts));
        txtError.setTextColor(ContextCompat.getColor(MainAppModule.mainApp(), R.color.yellow));
        pinEntry.reset();
        setPin("");
        hideProgress();
    }

    /**
     * Sets no text colour, so the message keeps whichever colour was last applied.
     */
    public void setPinFailedError() {
        txtError.setVisibility(View.VISIBLE);
        txtError.setText(MainAppModule.mainApp().getString(R.string.incorrectPinEnterAValidPin));
        pinEntry.reset();
        setPin("");
        hideProgress();
    }

    public void onInvalidPin() {
        txtError.setVisibility(View.VISIBLE);
        pinEntry.reset();
        hideProgress();
    }

}
