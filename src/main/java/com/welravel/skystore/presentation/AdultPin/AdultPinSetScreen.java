/*
 * Adult PIN set and change screen, run as a small state machine keyed on the PIN state's mode.
 * Update asks for the current PIN and validates it through the dispatcher; the controller then
 * calls onOldPinValidated, and the new PIN is entered twice. New asks for the new PIN twice, and
 * Confirm sends a single entry as both the old and new PIN. The controller feeds results back
 * through showPinFailure, onOldPinValidated and hideProgress, and the entered PIN and error
 * visibility survive recreation through the bundle and CREATOR.
 */
package com.welravel.skystore.presentation.AdultPin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.PinChangeState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.view.widget.SkyPinEntryView;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

public class AdultPinSetScreen extends AdultPinScreenBase
        implements SkyPinEntryView.OnPinEntryListener {

    /**
     * Bundle keys for saving this screen's state.
     */
    private static final String PARAM_ADULT_PIN_VO = "adultPinVO";

    private static final String STATE_ERROR_MESSAGE_VISIBLE = "error_message_visible";
    private static final String STATE_CURRENT_PIN = "saved_pin";
    private static final String STATE_CURRENT_TITLE = "title";

    private TextView txtPinHeader;
    private TextView txtError;
    private TextView txtForgot;

    /**
     * The first entry in Update mode, held until the set request is sent. It is cleared on failure
     * so that the next entry counts as the old PIN again.
     */
    private String oldPin;

    private SkyPinEntryView pinEntry;
    private View progressBar;
    private String savedPin;
    private int errorVisibility = (View.GONE);
    private ParentalPinStateVO parentalPinStateVO;
    /**
     * The first of the two new-PIN entries. Null means the next entry is the first one.
     */
    private String newPin;

    /**
     * Used by CREATOR to restore a screen. The views are rebuilt later in onShow, which applies
     * the saved PIN and error visibility.
     */
    private AdultPinSetScreen(Bundle savedState) {
        parentalPinStateVO = savedState.getParcelable(PARAM_ADULT_PIN_VO);
        savedPin = savedState.getString(STATE_CURRENT_PIN);
        errorVisibility = savedState.getInt(STATE_ERROR_MESSAGE_VISIBLE);
    }

    /**
     * The PIN state must be non-null, because every mode decision reads it.
     */
    public AdultPinSetScreen(ParentalPinStateVO pinStateVO) {
        Preconditions.checkNotNull(pinStateVO);
        this.parentalPinStateVO = pinStateVO;
    }

    public static final ScreenController.Creator<AdultPinSetScreen> CREATOR =
            savedState -> new AdultPinSetScreen(savedState);

    @Override
    protected int getScreenLayoutId() {
        return R.layout.adult_pin_set;
    }

    /**
     * Needs the views to be initialized, since it reads the error view's visibility.
     */
    @Override
    public void saveScreenState(Bundle outState) {
        outState.putParcelable(PARAM_ADULT_PIN_VO, parentalPinStateVO);
        outState.putString(STATE_CURRENT_PIN, getPin());
        outState.putInt(STATE_ERROR_MESSAGE_VISIBLE, txtError.getVisibility());
        outState.putString(STATE_CURRENT_TITLE, getTitle());
    }

    @Override
    public void onShow(PageController pageController) {
        super.onShow(pageController);

        initializeViews(pageController);
        // Called for its side effect of showing or hiding the forgot link for the current mode.
        // The title it returns is discarded.
        getTitle();
    }

    private void validateOldPin(String oldPin) {
        showProgress();
        ctaDispatcher.fireValidatePin(oldPin);
    }

    /**
     * Update and Confirm show the forgot link and ask for the current PIN, while New hides it. Any
     * other state leaves the title null.
     */
    private String getTitle() {
        String title = null;
        switch (parentalPinStateVO.getState()) {
            case Update:
            case Confirm:
                txtForgot.setVisibility(View.VISIBLE);
                title = MainAppModule.mainApp().getString(R.string.enterCurrentPin);
                break;
            case New:
                txtForgot.setVisibility(View.GONE);
                title = MainAppModule.mainApp().getString(R.string.enterNewPin);
                break;
        }
        return title;
    }

    public void setBackButtonEnabled(boolean enabled) {
        pinEntry.setBackButtonEnabled(enabled);
    }

    /**
     * Both held PINs are cleared, so the flow restarts at its first step. Only Update mode
     * re-shows the forgot link and records the incorrect-PIN analytics message.
     */
    public void showPinFailure() {
        oldPin = null;
        newPin = null;
        switch (parentalPinStateVO.getState()) {
            case Update:
                reset(MainAppModule.mainApp().getString(R.string.enterCurrentPin));
                showForgotPin();
                AnalyticsForErrorMessage.INCORRECT_PIN_ENTER_A_VALID_PIN
                        .setAnalyticsMessageForErrors();
                break;
            case Confirm:
                reset(MainAppModule.mainApp().getString(R.string.enterCurrentPin));
                break;
            case New:
                reset(MainAppModule.mainApp().getString(R.string.enterNewPin));
                break;
        }
        onInvalidPin();
    }

    public void onOldPinValidated() {
        reset(MainAppModule.mainApp().getString(R.string.enterNewPin));
        hideForgotPin();
    }

    /**
     * Example: the entry 1234 is stored and the title becomes the confirm prompt. A second 1234
     * sends the set request, while 1235 triggers showPinFailure. newPin is cleared after the
     * second entry in both cases.
     */
    private void evaluatePin(String pin) {
        if (newPin == null) {
            newPin = pin;
            reset(MainAppModule.mainApp().getString(R.string.confirmNewPin));
        } else {
            if (newPin.equals(pin)) {
                showProgress();
                ctaDispatcher.fireSetNewPin(oldPin, newPin, parentalPinStateVO);
            } else {
                showPinFailure();
            }
            newPin = null;
        }
    }

    /**
     * In Update mode, the first entry is the old PIN and goes to the server for validation, and
     * later entries go to evaluatePin.
     */
    @Override
    public void onPinEntered(String pin) {
        if (parentalPinStateVO.getState() == PinChangeState.Update) {
            if (oldPin == null) {
                oldPin = pin;
                validateOldPin(pin);
            } else {
                evaluatePin(pin);
            }
        } else if (parentalPinStateVO.getState() == PinChangeState.New) {
            evaluatePin(pin);
        } else if (parentalPinStateVO.getState() == PinChangeState.Confirm) {
            showProgress();
            oldPin = pin;
            newPin = pin;
            ctaDispatcher.fireSetNewPin(oldPin, newPin, parentalPinStateVO);
        }
    }

    @Override
    public void onPinEntryCancelled() {
        ctaDispatcher.fireNavigationBack();
    }

    /**
     * The cancel image is optional in the layout. The entry is reset first and then refilled with
     * any restored PIN.
     */
    public void initializeViews(PageController pageController) {
        ImageView imgActionCancel = (ImageView) pageController.findViewById(R.id.img_action_cancel);
        if (imgActionCancel != null) {
            imgActionCancel
                    .setOnClickListener(view -> ctaDispatcher
                            .fireNavigationBack());
        }
        progressBar = pageController.findViewById(R.id.prg_pin);
        pinEntry = (SkyPinEntryView) pageController.findViewById(R.id.view_pin_entry);
        pinEntry.setOnPinEntryListener(this);
        txtPinHeader = (TextView) pageController.findViewById(R.id.txt_title);
        txtError = (TextView) pageController.findViewById(R.id.txt_error);
        txtForgot = (TextView) pageController.findViewById(R.id.txt_forgot_pin);
        txtForgot.setOnClickListener(view -> {
            showProgress();
            ctaDispatcher.fireForgottenPin();
        });
        pinEntry.reset();
        setPin(savedPin);
        txtError.setVisibility(errorVisibility);
        txtPinHeader.setText(getTitle());
    }

    /**
     * Any typing hides the error message.
     */
    @Override
    public void onTextChanged() {
        txtError.setVisibility(View.GONE);
    }

    public void hideForgotPin() {
        txtForgot.setVisibility(View.GONE);
    }

    public void showForgotPin() {
        txtForgot.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the given title over an empty entry with progress hidden, ready for the next PIN.
     */
    public void reset(String title) {
        txtPinHeader.setText(title);
        pinEntry.reset();
        hideProgress();
        pinEntry.invalidate();
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        txtError.setVisibility(View.GONE);
    }

    public void onInvalidPin() {
        txtError.setVisibility(View.VISIBLE);
        pinEntry.reset();
        hideProgress();
    }

    /**
     * INVISIBLE keeps the progress bar's layout space, so the views do not shift.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns null until initializeViews has run.
     */
    public String getPin() {
        return pinEntry != null ? pinEntry.getPin() : null;
    }

    public void setPin(String newValue) {
        pinEntry.setPin(newValue);
    }

    @Override
    public void onUpdatePin(String pin) {
    }


}
