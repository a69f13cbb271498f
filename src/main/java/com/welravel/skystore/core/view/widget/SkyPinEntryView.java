/*
 * A four-digit PIN entry widget. It inflates four single-character fields and wires them to an
 * on-screen keyboard. Each field's text watcher moves focus forward, and once the last field gets
 * a character it wraps focus to the first field and reports the whole PIN. The keyboard's back and
 * cancel codes either clear the last filled field or report a cancel through the registered
 * listener. reset and setPin post their updates through handler, so handler must be set before
 * initialize runs.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.controller.HandlerModule;

public class SkyPinEntryView extends LinearLayout implements CustomKeyboardListener {

    //region Private Static Constants
    private static final int KEY_CODE_CANCEL = -5;
    private static final int KEY_CODE_BACK = -6;
    //endregion

    //region Private Properties
    private EditText txtPin1;
    private EditText txtPin2;
    private EditText txtPin3;
    private EditText txtPin4;
    /**
     * Fields in entry order; the array index drives forward focus moves, the order in which getPin
     * joins the digits, and the backwards scan in backSpace.
     */
    private EditText[] txtPin;
    private OnPinEntryListener onPinEntryListener;
    private boolean backButtonEnabled;

    private Handler handler;
    //endregion

    //region Constructors
    public SkyPinEntryView(Context context) {
        // Delegating already runs postConstruct and initialize, so the view is fully built before
        // the next line.
        this(context, null);

        postConstruct(HandlerModule.mainThreadHandler());
    }

    public SkyPinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // handler must be assigned before initialize, because initialize ends with reset(), which
        // posts through handler; in the other order that call would throw NullPointerException.
        postConstruct(HandlerModule.mainThreadHandler());
        initialize();
    }

    public SkyPinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        postConstruct(HandlerModule.mainThreadHandler());
        initialize();
    }
    //endregion

    //region Construction Helpers
    private void postConstruct(Handler handler) {
        this.handler = handler;
    }
    //endregion

    //region Initialization
    public void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_pin_entry, this, true);

        KeyboardView keyboardView = findViewById(R.id.view_keyboard);
        CustomKeyboard customKeyboard = new CustomKeyboard(this, keyboardView, R.xml.pin_keyboard_layout, true);
        customKeyboard.setCustomKeyboardListener(this);
        backButtonEnabled = true;

        txtPin1 = findViewById(R.id.txt_pin_one);
        txtPin2 = findViewById(R.id.txt_pin_two);
        txtPin3 = findViewById(R.id.txt_pin_three);
        txtPin4 = findViewById(R.id.txt_pin_four);

        txtPin = new EditText[]{txtPin1, txtPin2, txtPin3, txtPin4};
        for (int currentIndex = 0; currentIndex < txtPin.length; currentIndex++) {
            customKeyboard.registerEditText(txtPin[currentIndex]);

            // A final copy of the loop index for the anonymous watcher to capture, since the loop
            // variable itself changes.
            final int index = currentIndex;
            txtPin[index].addTextChangedListener(new PaymentPinTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Clearing a field in reset or backSpace also fires this watcher with empty
                    // text; this check keeps those clears from moving focus or notifying the
                    // listener.
                    if (!editable.toString().equals("")) {
                        if (onPinEntryListener != null) {
                            onPinEntryListener.onTextChanged();
                        }
                        // Example: typing 7 into the fourth field (index 3) after 1, 2, 3 moves
                        // focus back to index 0 and reports "1237"; at indices 0 to 2 focus just
                        // moves to index + 1.
                        if (index == txtPin.length - 1) {
                            // change the focus to the first text box
                            txtPin[0].requestFocus();

                            if (onPinEntryListener != null) {
                                onPinEntryListener.onPinEntered(getPin());
                            }
                        } else {
                            // change the focus to the next
                            txtPin[index + 1].requestFocus();
                        }
                    }
                }
            });
        }

        reset();
    }
    //endregion

    //region Implemented Listener Methods
    @Override
    public void onKey(int i, int[] ints) {
        // Key codes other than these two constants do nothing here, and back presses are ignored
        // while backButtonEnabled is false.
        switch (i) {
            case KEY_CODE_BACK:
                if (backButtonEnabled) {
                    backSpace();
                }
                break;
            case KEY_CODE_CANCEL:
                onPinEntryListener.onPinEntryCancelled();
                break;
        }
    }
    //endregion

    //region Public methods
    public void reset() {
        // The clear and refocus run later on the handler's thread rather than inline.
        handler.post(() -> {
            for (final EditText editText : txtPin) {
                editText.setText("");
            }

            txtPin[0].requestFocus();
        });
    }
    //endregion

    //region Pin Handling
    private void backSpace() {
        // Scans from the last field backwards and clears only the first non-empty one. Example:
        // fields 1, 2, empty, empty clears index 1, focuses it and reports "1". If every field is
        // empty, nothing changes and the listener is not called.
        for (int i = (txtPin.length - 1); i >= 0; i--) {
            if (!txtPin[i].getText().toString().equals("")) {
                txtPin[i].setText("");
                txtPin[i].requestFocus();

                onPinEntryListener.onUpdatePin(getPin());
                break;
            }
        }
    }

    /**
     * Empty fields add nothing, so a partial entry gives a string shorter than four characters.
     */
    public String getPin() {
        StringBuilder pin = new StringBuilder();
        for (final EditText editText : txtPin) {
            pin.append(editText.getText().toString());
        }

        return pin.toString();
    }

    /**
     * Focuses the first empty field; when all four are filled, focus is left unchanged.
     */
    public void setFocus(){
        if(txtPin1.getText().length() == 0){
            txtPin1.requestFocus();
        } else if(txtPin2.getText().length() == 0){
            txtPin2.requestFocus();
        } else if(txtPin3.getText().length() == 0){
            txtPin3.requestFocus();
        } else if(txtPin4.getText().length() == 0) {
            txtPin4.requestFocus();
        }
    }

    public void setPin(String pin) {
        // Null or empty input leaves the current fields as they are rather than clearing them.
        if (pin == null || pin.isEmpty()) {
            return;
        }

        handler.post(() -> {
            char[] chars = pin.toCharArray();

            int index = 0;
            // Copies at most four characters and drops the rest. Each setText fires that field's
            // watcher, so a full PIN ends with onPinEntered. Example: "12" fills indices 0 and 1
            // and leaves index at 2.
            for (int i = 0; i < chars.length && i < txtPin.length; ++i, ++index) {
                txtPin[i].setText(Character.toString(chars[i]));
            }

            // index counts the characters copied; when all four fields were filled there is no
            // next field, so focus stays where the last watcher put it.
            if (index < txtPin.length) {
                txtPin[index].requestFocus();
            }
        });
    }

    public void setOnPinEntryListener(OnPinEntryListener onPinEntryListener) {
        this.onPinEntryListener = onPinEntryListener;
    }

    public void setBackButtonEnabled(boolean backButtonEnabled) {
        this.backButtonEnabled = backButtonEnabled;
    }
    //endregion

    private abstract class PaymentPinTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    /**
     * onUpdatePin follows a backspace, onPinEntered follows the fourth character, and
     * onTextChanged follows any non-empty change.
     */
    public interface OnPinEntryListener {
        void onPinEntered(String pin);

        void onPinEntryCancelled();

        void onTextChanged();

        void onUpdatePin(String pin);
    }
}
