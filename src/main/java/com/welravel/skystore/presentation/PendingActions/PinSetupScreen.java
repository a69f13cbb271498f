/*
 * Collects a transaction PIN, an optional content rating limit and an optional adult PIN, checks
 * them on the device and passes them to the dispatcher. onShow sets the layout and then wires
 * every view. The Continue click joins the four entry boxes of each PIN and checks that each PIN
 * matches its confirmation and has length four. It then maps the rating spinner position to a
 * RatingModel and calls onPinsEntered, which fires fireOnValidatePins. Spinner position 0 means
 * "off", so the reuse row and the adult PIN boxes appear only when a real rating is picked.
 */
package com.welravel.skystore.presentation.PendingActions;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnPinSetupEnteredIndicatorListener;
import com.welravel.skystore.core.model.checker.RatingsChecker;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.RatingsModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

import java.util.ArrayList;
import java.util.List;

public class PinSetupScreen extends ScreenController<CTAHandler.Dispatcher> implements OnPinSetupEnteredIndicatorListener {

    public static final Creator<PinSetupScreen> CREATOR = PinSetupScreen::new;

    private final RatingsChecker ratingsChecker;
    /**
     * Index 0 holds the "off" label and indices 1 to n hold the checker's labels, so spinner
     * position p > 0 maps to checker position p - 1.
     */
    private final List<String> ratingsLabels;
    /**
     * A plain View, separate from ratingSpinner, that is made visible whenever the screen hands
     * control to the dispatcher to cancel or validate.
     */
    private View spinner;
    private Spinner ratingSpinner;
    private EditText transactPin1;
    private EditText transactPin2;
    private EditText transactPin3;
    private EditText transactPin4;
    private EditText transactPinConfirm1;
    private EditText transactPinConfirm2;
    private EditText transactPinConfirm3;
    private EditText transactPinConfirm4;

    private EditText adultPin1;
    private EditText adultPin2;
    private EditText adultPin3;
    private EditText adultPin4;
    private EditText adultPinConfirm1;
    private EditText adultPinConfirm2;
    private EditText adultPinConfirm3;
    private EditText adultPinConfirm4;
    private CheckBox checkReusePin;
    private TextView transactError;
    private TextView adultError;

    private View adultPinWrapper;

    /**
     * Set only by the public constructor; when false, initializeView hides the whole adult PIN
     * container.
     */
    private boolean haveAdultPin;
    private TextView checkBoxInfo;
    private View layoutReuse;

    public PinSetupScreen(boolean adultPin) {
        ratingsChecker = RatingsModule.ratingChecker();
        ratingsLabels = new ArrayList<>();
        ratingsLabels.add(MainAppModule.mainApp().getString(R.string.accountPinOff));
        ratingsLabels.addAll(ratingsChecker.getRatingLabels());
        haveAdultPin = adultPin;
    }

    /**
     * Rebuilds the same rating label list as the public constructor; saveScreenState writes
     * nothing, so nothing is read from savedState.
     */
    private PinSetupScreen(Bundle savedState) {
        this.ratingsChecker = RatingsModule.ratingChecker();
        this.ratingsLabels = new ArrayList<>();
        this.ratingsLabels.add(MainAppModule.mainApp().getString(R.string.accountPinOff));
        this.ratingsLabels.addAll(ratingsChecker.getRatingLabels());
    }

    /**
     * Typed digits, the rating choice and the reuse checkbox are not kept when the screen saves
     * its state.
     */
    @Override
    public void saveScreenState(Bundle outBundle) {
        // do nothing
    }

    @Override
    public void onShow(PageController host) {
        // The layout must be set first, because initializeToolbar and initializeView both look up
        // views in it.
        host.setContentView(R.layout.fragment_pin_setup);
        initializeToolbar(host);
        initializeView(host);
    }

    private void initializeToolbar(PageController host) {
        Toolbar toolbar = ((Toolbar) host.findViewById(R.id.toolbar_include).findViewById(R.id.toolbar));
        // The background is applied to the included container, not to the Toolbar view inside it.
        host.findViewById(R.id.toolbar_include).setBackgroundDrawable(host.getResources().getDrawable(R.drawable.top_bar_color));
        toolbar.setupPendingActionsToolbar();
        // Close and back are handled the same way; other toolbar items fall through and do
        // nothing.
        toolbar.setToolbarClickListener(item -> {
            switch (item) {
                case CLOSE:
                case BACK:
                    // spinner is assigned in initializeView, which runs after this method, but
                    // this handler runs only on a later tap, when the field is already set.
                    spinner.setVisibility(View.VISIBLE);
                    ctaDispatcher.fireOnCancelPinSetup();
                    break;
            }
        });

    }

    private void initializeView(final PageController host) {
        spinner = host.findViewById(R.id.spinner);

        transactPinConfirm1 = (EditText) host.findViewById(R.id.transact_pin_confirm_1);
        transactPinConfirm2 = (EditText) host.findViewById(R.id.transact_pin_confirm_2);
        transactPinConfirm3 = (EditText) host.findViewById(R.id.transact_pin_confirm_3);
        transactPinConfirm4 = (EditText) host.findViewById(R.id.transact_pin_confirm_4);
        transactPin1 = (EditText) host.findViewById(R.id.transact_pin_1);
        transactPin2 = (EditText) host.findViewById(R.id.transact_pin_2);
        transactPin3 = (EditText) host.findViewById(R.id.transact_pin_3);
        transactPin4 = (EditText) host.findViewById(R.id.transact_pin_4);

        adultPinConfirm1 = (EditText) host.findViewById(R.id.adult_pin_confirm_1);
        adultPinConfirm2 = (EditText) host.findViewById(R.id.adult_pin_confirm_2);
        adultPinConfirm3 = (EditText) host.findViewById(R.id.adult_pin_confirm_3);
        adultPinConfirm4 = (EditText) host.findViewById(R.id.adult_pin_confirm_4);
        adultPin1 = (EditText) host.findViewById(R.id.adult_pin_1);
        adultPin2 = (EditText) host.findViewById(R.id.adult_pin_2);
        adultPin3 = (EditText) host.findViewById(R.id.adult_pin_3);
        adultPin4 = (EditText) host.findViewById(R.id.adult_pin_4);

        checkReusePin = (CheckBox) host.findViewById(R.id.check_reuse);

        ((TextView) host.findViewById(R.id.setupPaymentPinText)).setText(MainAppModule.mainApp().getString(R.string.setPaymentPinTextPhase3));

        transactError = (TextView) host.findViewById(R.id.transact_error);

        adultError = (TextView) host.findViewById(R.id.adult_error);

        View btnContinue = host.findViewById(R.id.btn_continue);

        ratingSpinner = (Spinner) host.findViewById(R.id.spinner_ratings);
        adultPinWrapper = host.findViewById(R.id.layout_adult_pin_wrapper);

        // The adapter reads ratingsLabels, so spinner positions line up with the list indices
        // described on the field.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(host, R.layout.spinner_text_web, ratingsLabels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ratingSpinner.setAdapter(dataAdapter);

        layoutReuse = host.findViewById(R.id.layout_reuse);

        // Starts with the adult PIN boxes and the reuse row hidden, which matches the "off" entry
        // at position 0.
        setPinEnabled(false, false);

        btnContinue.setOnClickListener(view -> {

            // Joins the four boxes, so "1", "2", "3", "4" gives "1234"; an empty box gives a
            // shorter string, and the length check rejects it.
            String transactPin = transactPin1.getText().toString() +
                    transactPin2.getText().toString() +
                    transactPin3.getText().toString() +
                    transactPin4.getText().toString();

            String transactPinConfirm = transactPinConfirm1.getText().toString() +
                    transactPinConfirm2.getText().toString() +
                    transactPinConfirm3.getText().toString() +
                    transactPinConfirm4.getText().toString();

            String adultPin;
            String adultPinConfirm;

            // With reuse checked, the adult values copy the transaction values, so the adult check
            // passes whenever the transaction check has passed.
            if (checkReusePin.isChecked()) {
                adultPin = transactPin;
                adultPinConfirm = transactPinConfirm;
            } else {
                adultPin = adultPin1.getText().toString() +
                        adultPin2.getText().toString() +
                        adultPin3.getText().toString() +
                        adultPin4.getText().toString();
                adultPinConfirm = adultPinConfirm1.getText().toString() +
                        adultPinConfirm2.getText().toString() +
                        adultPinConfirm3.getText().toString() +
                        adultPinConfirm4.getText().toString();
            }

            // Both error labels are hidden before each check, so only the failure from the current
            // tap is shown.
            transactError.setVisibility(View.GONE);
            adultError.setVisibility(View.GONE);
            // The transaction PIN is checked first; with else-if, at most one error label shows
            // per tap.
            if (!transactPin.equals(transactPinConfirm) || transactPin.length() != 4) {
                showTransactError();
            } else if ((!adultPin.equals(adultPinConfirm) || adultPin.length() != 4) && ratingSpinner.getSelectedItemPosition() != 0) {
                showAdultError();
            } else {
                // UNRATED is used for "off"; for example, position 3 maps to
                // getRatingAtPosition(2).
                RatingModel ratingCode = RatingModel.UNRATED;
                if (ratingSpinner.getSelectedItemPosition() > 0) {
                    final int ratingPosition = ratingSpinner.getSelectedItemPosition() - 1;
                    ratingCode = ratingsChecker.getRatingAtPosition(ratingPosition);
                }
                onPinsEntered(transactPin, ratingSpinner.getSelectedItemPosition() != 0, adultPin, ratingCode);
            }
        });

        ratingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Visibility is recomputed from the current spinner position and checkbox state,
                // not from the listener's arguments.
                setPinEnabled(ratingSpinner.getSelectedItemPosition() != 0, checkReusePin.isChecked());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        checkReusePin.setOnCheckedChangeListener((compoundButton, b) ->
                setPinEnabled(ratingSpinner.getSelectedItemPosition() != 0, checkReusePin.isChecked()));

        checkBoxInfo = (TextView) host.findViewById(R.id.check_box_info);

        checkBoxInfo.setOnClickListener(view -> {
            // Tapping the info text toggles the checkbox, so the text works as part of the
            // checkbox's tap area.
            checkReusePin.setChecked(!checkReusePin.isChecked());

            setPinEnabled(ratingSpinner.getSelectedItemPosition() != 0, checkReusePin.isChecked());
        });

        // The adult boxes form one chain, pins then confirmations, so filling adultPin4 moves
        // focus to adultPinConfirm1; the transaction chain below works the same way.
        setupPinEntry(new EditText[]{
                adultPin1, adultPin2, adultPin3, adultPin4,
                adultPinConfirm1, adultPinConfirm2, adultPinConfirm3, adultPinConfirm4
        }, host);

        setupPinEntry(new EditText[]{
                transactPin1, transactPin2, transactPin3, transactPin4,
                transactPinConfirm1, transactPinConfirm2, transactPinConfirm3, transactPinConfirm4
        }, host);

        Button btnCancel = (Button) host.findViewById(R.id.btn_cancel);
        // The cancel button may not exist in the layout, so it is wired only when it is found.
        if (btnCancel != null) {
            btnCancel.setOnClickListener(view -> {
                spinner.setVisibility(View.VISIBLE);
                ctaDispatcher.fireOnCancelPinSetup();
            });
        }

        // Hiding this container hides the adult PIN section whatever the spinner and reuse state
        // are.
        if (!haveAdultPin) ((ViewGroup) host.findViewById(R.id.main_adult_pin_container)).setVisibility(View.GONE);
    }

    /**
     * A selected rating shows the reuse row, and shows the adult boxes only when reuse is off;
     * with no rating, both are hidden.
     */
    private void setPinEnabled(boolean pinEnabled, boolean reuse) {
        if (pinEnabled) {
            layoutReuse.setVisibility(View.VISIBLE);
            adultPinWrapper.setVisibility(reuse ? View.GONE : View.VISIBLE);
        } else {
            adultPinWrapper.setVisibility(View.GONE);
            layoutReuse.setVisibility(View.GONE);
        }
    }

    /**
     * Each box gets a watcher. When a box gains text, focus moves to the next box. The last box
     * instead clears its focus and hides the soft keyboard. Clearing a box (length 0) leaves focus
     * where it is.
     */
    private void setupPinEntry(final EditText[] txtPin, final PageController context) {
        for (int i = 0; i < txtPin.length; i++) {
            // Copies the loop counter into a final local so the anonymous watcher can capture it.
            final int index = i;
            txtPin[index].addTextChangedListener(new PaymentPinTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() != 0) {
                        if (index == txtPin.length - 1) {
                            txtPin[index].clearFocus();
                            InputMethodManager imm = (InputMethodManager) context
                                    .getSystemService(PageController.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txtPin[index].getWindowToken(), 0);
                        } else {
                            txtPin[index + 1].requestFocus();
                        }
                    }
                }
            });
        }
    }

    private void showTransactError() {
        transactError.setVisibility(View.VISIBLE);
    }

    private void showAdultError() {
        adultError.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the two earlier callbacks empty, so each watcher only implements afterTextChanged.
     */
    private abstract class PaymentPinTextWatcher implements TextWatcher {

        @Override
        public abstract void afterTextChanged(Editable editable);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void onPinsEntered(String transactPin, boolean adultPinSet, String adultPin, RatingModel ratingCode) {
        spinner.setVisibility(View.VISIBLE);
        SkyUrlProvider skyUrlProvider = SkyUrlProviderModule.skyUrlProvider();
        // The setup URL comes from the SkyUrlProvider module, and the rating code is forwarded
        // with both PINs.
        ctaDispatcher.fireOnValidatePins(transactPin, skyUrlProvider.transactPinSetUrl(), adultPin, ratingCode);
    }

    @Override
    public void onPinSetupCancel() {
        // Unlike the toolbar and cancel button paths, this does not make the spinner view visible
        // before firing.
        ctaDispatcher.fireOnCancelPinSetup();
    }
}
