/*
 * Screen that collects PIN entries for the set/change flow and drives it by its pin state. New
 * asks for a new PIN twice. Confirm sends a single entry as both old and new PIN. Update first
 * validates the current PIN, then runs the New sequence. The old and new PINs stay in fields
 * between entries, and each step goes to the controller through the CTA dispatcher; the controller
 * answers through reset, onInvalidPin, showPinFailure and the progress methods.
 */
package com.welravel.skystore.presentation.TransactPin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.PinChangeState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.view.widget.SkyPinEntryView;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

@SuppressWarnings("unused")
public class TransactPinSetScreen extends TransactPinScreenBase implements SkyPinEntryView.OnPinEntryListener {

    public static final ScreenController.Creator<TransactPinSetScreen> CREATOR = TransactPinSetScreen::new;
    private static final String PARAM_TRANSACT_PIN_VO ="transactPinVO";
    private static final String STATE_CURRENT_PIN = "saved_pin";
    private static final String STATE_ERROR_MESSAGE_VISIBLE = "error_message_visible";

    private final TransactPinStateVO transactPinVO;
    private final SkyUrlProvider skyUrlProvider;

    private View progressBar;
    private SkyPinEntryView pinEntry;
    private TextView txtError;
    private TextView txtPinHeader;
    private TextView txtForgot;
    /**
     * savedPin holds only a restored partial entry; oldPin and newPin are not saved, so a restored
     * screen starts its old/new sequence again.
     */
    private String savedPin;
    private String oldPin;
    private String newPin;

    private int errorVisibility = View.GONE;

    /**
     * Restores from a bundle written by saveScreenState, but takes the URL provider from its
     * module. A missing error key reads as 0, which equals View.VISIBLE.
     */
    private TransactPinSetScreen(Bundle screenState) {

        this.transactPinVO = screenState.getParcelable(PARAM_TRANSACT_PIN_VO);
        this.skyUrlProvider = SkyUrlProviderModule.skyUrlProvider();
        this.savedPin = screenState.getString(STATE_CURRENT_PIN);
        this.errorVisibility = screenState.getInt(STATE_ERROR_MESSAGE_VISIBLE);
    }

    public TransactPinSetScreen(SkyUrlProvider skyUrlProvider, TransactPinStateVO transactPinStateVO) {

        Preconditions.checkNotNull(skyUrlProvider);
        Preconditions.checkNotNull(transactPinStateVO);

        this.skyUrlProvider = skyUrlProvider;
        this.transactPinVO = transactPinStateVO;
    }

    @Override
    protected int getScreenLayoutId() {
        return R.layout.transact_pin_set;
    }

    @Override
    public void saveScreenState(Bundle persistentState) {
        persistentState.putParcelable(PARAM_TRANSACT_PIN_VO, transactPinVO);
        // getPin gives null before the views exist, but txtError is read directly, so
        // initializeViews must have run.
        persistentState.putString(STATE_CURRENT_PIN, getPin());
        persistentState.putInt(STATE_ERROR_MESSAGE_VISIBLE, txtError.getVisibility());
    }

    @Override  @SuppressWarnings("ConstantConditions")
    public void onShow(PageController pageController) {



        super.onShow(pageController);
        initializeViews(pageController);



    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        txtError.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("ConstantConditions")
    public void initializeViews(PageController pageController) {

        ImageView imgCancel = (ImageView)pageController.findViewById(R.id.img_action_cancel);

        if (imgCancel != null) {
            imgCancel.setOnClickListener(view -> ctaDispatcher.fireNavigationBack());
        }

        progressBar = pageController.findViewById(R.id.prg_pin);
        pinEntry = (SkyPinEntryView)pageController.findViewById(R.id.view_pin_entry);
        pinEntry.setOnPinEntryListener(this);
        txtPinHeader = (TextView)pageController.findViewById(R.id.txt_title);
        txtError= (TextView)pageController.findViewById(R.id.txt_error);
        txtForgot= (TextView)pageController.findViewById(R.id.txt_forgot_pin);
        txtForgot.setOnClickListener(view -> ctaDispatcher.fireForgottenPin());
        pinEntry.reset();
        setPin(savedPin);
        txtError.setVisibility(errorVisibility);
        txtPinHeader.setText(getTitle());
    }

    /**
     * Sends the current PIN during Update; the controller's success handler then resets the screen
     * for new-PIN entry.
     */
    private void validateOldPin(final String pin) {
        ctaDispatcher.fireValidatePin(pin, skyUrlProvider.transactPinValidateUrlNew());
        showProgress();
    }

    public void hideForgotPin() {
        txtForgot.setVisibility(View.GONE);
    }

    public void showForgotPin() {
        txtForgot.setVisibility(View.VISIBLE);
    }


    /**
     * The first entry is stored as newPin and the screen asks for confirmation. A matching second
     * entry sends the set request, and a mismatch shows the error and restarts. newPin is cleared
     * after either second outcome. Example: 1234 then 1234 sends the request; 1234 then 4321 shows
     * the error and asks for a new PIN again.
     */
    private void evaluatePin(final String pin) {

        txtError.setVisibility(View.GONE);

        if (newPin == null) {
            newPin = pin;
            hideForgotPin();
            reset(MainAppModule.mainApp().getString(R.string.confirmNewPin));
        } else if (newPin.equals(pin)) {
            showProgress();
            ctaDispatcher.fireSetNewPin(skyUrlProvider.transactPinSetUrl(), oldPin, newPin, transactPinVO);
            newPin = null;
        } else {
            txtError.setVisibility(View.VISIBLE);
            reset(MainAppModule.mainApp().getString(R.string.enterNewPin));
            newPin = null;
        }
    }

    public void setBackButtonEnabled(boolean enabled) {
        pinEntry.setBackButtonEnabled(enabled);
    }

    /**
     * Clears both stored PINs and returns to the first prompt for the state, with the error
     * visible; in Update this means entering and revalidating the current PIN again.
     */
    public void showPinFailure(PageController pageController) {
        oldPin = null;
        newPin = null;

        switch (transactPinVO.getState()) {
            case Update:
                reset(pageController.getString(R.string.enterCurrentPin));
                txtForgot.setVisibility(View.VISIBLE);
                break;
            case Confirm:
                reset(pageController.getString(R.string.enterTransactPin));
                break;
            case New:
                reset(pageController.getString(R.string.enterNewPin));
                break;
        }

        onInvalidPin();
    }

    public void reset(String header) {
        txtPinHeader.setText(header);
        pinEntry.reset();
        hideProgress();
        pinEntry.invalidate();
    }

    public void onInvalidPin() {
        txtError.setVisibility(View.VISIBLE);
        pinEntry.reset();
        hideProgress();
    }

    public String getPin() {
        return pinEntry != null ? pinEntry.getPin() : null;
    }

    public void setPin(final String pin) {
        pinEntry.setPin(pin);
    }

    @SuppressWarnings("ConstantConditions")
    private String getTitle() {
        String screenTitleText = null;

        switch (transactPinVO.getState()) {
            case New:
                screenTitleText = MainAppModule.mainApp().getString(R.string.enterNewPin);
                hideForgotPin();
                break;
            case Confirm:
                screenTitleText = MainAppModule.mainApp().getString(R.string.enterTransactPin);
                showForgotPin();
                break;
            case Update:
                screenTitleText = MainAppModule.mainApp().getString(R.string.enterCurrentPin);
                showForgotPin();
                break;
        }

        return screenTitleText;
    }

    @Override
    public void onUpdatePin(String pin) {

    }

    @Override
    public void onPinEntryCancelled() {
        ctaDispatcher.fireNavigationBack();
    }

    @Override
    public void onPinEntered(String pin) {
        // Update holds the first entry as oldPin and validates it before taking a new PIN; later
        // entries go to evaluatePin. Confirm sends one entry as both PINs with no second entry.
        // Any other state is ignored.
        if (transactPinVO.getState() == PinChangeState.Update) {
            if (oldPin == null) {
                oldPin = pin;
                validateOldPin(pin);
            } else {
                evaluatePin(pin);
            }
        }
        else if(transactPinVO.getState() == PinChangeState.New){
            evaluatePin(pin);
        }
        else if(transactPinVO.getState() == PinChangeState.Confirm){
            showProgress();
            oldPin = pin;
            newPin = pin;
            ctaDispatcher.fireSetNewPin(skyUrlProvider.transactPinSetUrl(), oldPin, newPin, transactPinVO);
        }
    }

    @Override
    public void onTextChanged() {
        txtError.setVisibility(View.GONE);
    }
}
