/*
 * Moves focus to the previous sibling view when the user presses delete while the field is empty.
 * It wraps the keyboard's input connection so it sees both delete key events and soft-keyboard
 * deletion requests. The original event is always forwarded after the check, so normal deletion
 * still runs.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextWithNavigationBack extends AppCompatEditText {

    public EditTextWithNavigationBack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextWithNavigationBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithNavigationBack(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every input connection the keyboard gets passes through the wrapper below.
        return new SkyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class SkyInputConnection extends InputConnectionWrapper {

        public SkyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-down counts, so one press triggers a single focus move rather than one each
            // for down and up.
            if(event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && EditTextWithNavigationBack.this.getText().length() == 0) {
                checkBackspaceEvent();
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Soft keyboards may delete through this call rather than a key event; afterLength 0
            // limits it to deletion before the cursor.
            if(EditTextWithNavigationBack.this.getText().length() == 0 && afterLength == 0) {
                checkBackspaceEvent();
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        /**
         * Focuses the child at index - 1 in the parent; for the first child, or a parent that is
         * not a ViewGroup, nothing happens.
         */
        private void checkBackspaceEvent() {
            ViewParent parent = EditTextWithNavigationBack.this.getParent();
            if(parent != null && parent instanceof ViewGroup) {
                ViewGroup parentAsViewGroup = (ViewGroup) parent;
                int indexOfChild = parentAsViewGroup.indexOfChild(EditTextWithNavigationBack.this);
                if(indexOfChild > 0) {
                    View nextView = parentAsViewGroup.getChildAt(indexOfChild - 1);
                    nextView.requestFocus();
                }
            }
        }
    }
}
