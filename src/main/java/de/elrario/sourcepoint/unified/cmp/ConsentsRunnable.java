/*
 * Runnable that carries an SPConsents value and a callback to CmpController, along with the owning
 * controller. Kind 0 passes them to handleConsents, and any other kind passes them to
 * publishConsents. All fields are final and set once by the constructor.
 */
package de.elrario.sourcepoint.unified.cmp;

import kotlin.jvm.functions.Function1;

import com.lorrefen.cmplibrary.model.exposed.SPConsents;

public final class ConsentsRunnable implements Runnable {

    public final int kind;
    public final CmpController owner;
    public final SPConsents consents;

    public final Function1 callback;

    public ConsentsRunnable(CmpController owner, SPConsents consents, Function1 callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.consents = consents;
        this.callback = callback;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CmpController.handleConsents(owner, consents, callback);
                break;
            }
            default:
                CmpController.publishConsents(owner, consents, callback);
        }
    }
}
