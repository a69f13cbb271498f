/*
 * Runnable that hands its CmpController and a Kotlin callback to a static controller method. Kind
 * 0 selects runCallback, and any other kind selects postCallback.
 */
package de.elrario.sourcepoint.unified.cmp;

import kotlin.jvm.functions.Function1;

public final class CmpRunnable implements Runnable {
    public final int kind;
    public final CmpController owner;
    public final Function1 callback;

    public CmpRunnable(CmpController owner, Function1 callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CmpController.runCallback(owner, callback);
                break;
            }
            // Any nonzero kind, negative ones included, takes this branch.
            default:
                CmpController.postCallback(owner, callback);
        }
    }
}
