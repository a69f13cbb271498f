package de.elrario.sourcepoint.unified.cmp;

import G4.l_2;

import kotlin.f0_2;

/**
 * A single class serves seven callbacks. index selects the CmpController method that receives
 * function and the argument.
 */
public final class CmpFunction implements l_2 {
    public final int index;
    public final l_2 function;

    public CmpFunction(l_2 function, int index) {
        this.index = index;
        this.function = function;
    }
    @Override
    public final Object invoke(Object value) {
        switch (index) {
            case 0:
                // value must be an f0_2, or the cast throws ClassCastException.
                return CmpController.relayToCallback(function, (f0_2) value);
            case 1:
                return CmpController.forwardToCallback(function, (f0_2) value);
            case 2:
                return CmpController.passToCallback(function, (f0_2) value);
            case 3:
                return CmpController.deliverToCallback(function, (f0_2) value);
            case 4:
                return CmpController.sendToCallback(function, (f0_2) value);
           case 5:
                return CmpController.reportToCallback(function, (f0_2) value);
            case 6:
            // Any index outside 0 to 5, not only 6, goes to returnToCallback.
            default:
                return CmpController.returnToCallback(function, (f0_2) value);
        }
    }
}
