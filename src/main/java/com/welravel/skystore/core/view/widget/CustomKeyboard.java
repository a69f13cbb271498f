/*
 * On-screen keypad built from an XML keyboard layout and shown inside a host view. Each registered
 * EditText shows it on focus or click and keeps the system keyboard closed. Character keys are
 * written into the focused field, replacing any selection, and all other key codes go to a
 * CustomKeyboardListener. With isAlwaysShown set, the keypad stays visible and hiding it does
 * nothing.
 */
package com.welravel.skystore.core.view.widget;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The custom keypad
 *
 */
public class CustomKeyboard {

    /**
     * Starts as the no-op listener so onKey can call it without a null check; a null passed to
     * setCustomKeyboardListener would make special keys throw.
     */
    private CustomKeyboardListener listener = CustomKeyboardListener.NO_OP;

    private final View mHost;
    private final KeyboardView mKeyboardView;
    private final boolean isAlwaysShown;
    private boolean hapticFeedback;

    /**
     * The action listener is a field initializer, so it is already set when the constructor body
     * hands it to the keyboard view.
     */
    public CustomKeyboard(final View host, final KeyboardView host_keyboard_view, final int xmlLayoutResId, boolean isAlwaysShown) {
        mHost = host;
        mKeyboardView = host_keyboard_view;
        Keyboard mKeyboard = new Keyboard(mHost.getContext(), xmlLayoutResId);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the preview balloons
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

        this.isAlwaysShown = isAlwaysShown;
        if (isAlwaysShown) {
            mKeyboardView.setVisibility(View.VISIBLE);
            mKeyboardView.setEnabled(true);
        }
    }


    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Make the CustomKeyboard visible, and hide the system keyboard for view.
     */
    public void showCustomKeyboard(View view) {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        // Closes the system keyboard for the given view's window; a null view only shows the
        // keypad.
        if (view != null) ((InputMethodManager) mHost.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Make the CustomKeyboard invisible.
     */
    public void hideCustomKeyboard() {
        // An always-shown keypad ignores hide requests, including those from focus loss.
        if (!isAlwaysShown) {
            mKeyboardView.setVisibility(View.GONE);
            mKeyboardView.setEnabled(false);
        }
    }

    /**
     * Register <var>editText</var> with the custom keyboard.
     *
     * @param editText The edit text widget to be programmed to send notifications to the custom keyboard
     */
    public void registerEditText(EditText editText) {
        // Show the custom keyboard while the field has focus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) showCustomKeyboard(v);
                else hideCustomKeyboard();
            }
        });
        editText.setOnClickListener(v -> showCustomKeyboard(v));
        // Input type is set to TYPE_NULL just while the view handles the touch, so the cursor
        // moves without opening the system keyboard, then restored. Returning true consumes the
        // event.
        editText.setOnTouchListener((v,e) -> {
            EditText edittext_view = (EditText) v;
            int inType = edittext_view.getInputType();       // Backup the input type
            edittext_view.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
            edittext_view.onTouchEvent(e);                   // Call the view's own handler (move cursor etc)
            edittext_view.setInputType(inType);              // Restore input type
            edittext_view.setCursorVisible(true);            // Enabled cursor
            return true;
        });
        // Disable spell check
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * The field gates onPress; the view flag is set too.
     */
    public void enableHapticFeedback(boolean enable) {
        mKeyboardView.setHapticFeedbackEnabled(enable);
        this.hapticFeedback = enable;
    }

    private final KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override public void onPress(int primaryCode) {
            // Key code 0 gives no vibration.
            if (hapticFeedback && primaryCode != 0) {
                mKeyboardView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
        @Override public void onRelease         (int primaryCode)                                         { }
        @Override public void onKey             (int primaryCode, int[] keyCodes)
        {
            // Codes from 0 to 65535 are written as one char; negative and larger codes go to the
            // listener as special keys.
            if (primaryCode >= 0 && primaryCode <= Character.MAX_VALUE)
            { // Regular character
                View view = mHost.findFocus();
                // Needs an exact class match, so subclasses of AppCompatEditText get no
                // characters.
                if (view != null && view.getClass() == AppCompatEditText.class) {
                    EditText edittext     = (EditText) view;
                    Editable editable    = edittext.getText();
                    int start = edittext.getSelectionStart();
                    int end = edittext.getSelectionEnd();
                    // A selection is replaced: with "abcd" and selection 1 to 3, pressing x
                    // deletes "bc" and inserts x at 1, giving "axd".
                    if (end > start) {
                        editable.delete(start, end);
                    }
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            }
            else
            {
                // Special key
                listener.onKey(primaryCode, keyCodes);
            }
        }
        @Override public void onText            (CharSequence text)                                       { }
        @Override public void swipeLeft         ()                                                        { }
        @Override public void swipeRight        ()                                                        { }
        @Override public void swipeDown         ()                                                        { }
        @Override public void swipeUp           ()                                                        { }
    };

    public void setCustomKeyboardListener(CustomKeyboardListener listener) {
        this.listener = listener;
    }

}
