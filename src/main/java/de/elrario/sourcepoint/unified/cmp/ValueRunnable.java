/*
 * Runnable that forwards a stored value and a callback to CmpController, with kind choosing the
 * route. Kind 0 treats the value as a ConsentAction for handleAction, and any other kind treats it
 * as a String for handleText.
 */
package de.elrario.sourcepoint.unified.cmp;

import kotlin.jvm.functions.Function1;

import com.lorrefen.cmplibrary.model.ConsentAction;

public final class ValueRunnable implements Runnable {

    public final int kind;
    public final CmpController owner;
    public final Object value;

    public final Function1 callback;

    public ValueRunnable(CmpController owner, Object value, Function1 callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            // The value's runtime type must suit the kind, or the cast here or in the default
            // branch throws ClassCastException.
            case 0: {
                CmpController.handleAction(owner, (ConsentAction) value, callback);
                break;
            }
            default:
                CmpController.handleText(owner, (String) value, callback);
        }
    }
}
