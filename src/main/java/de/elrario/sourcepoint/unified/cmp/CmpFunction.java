/*
 * Adapts one of several static CmpController routines to Kotlin's Function1. The index fixed at
 * construction picks which routine each invoke calls. That routine receives the wrapped function
 * and the incoming value cast to Result.
 */
package de.elrario.sourcepoint.unified.cmp;

import kotlin.jvm.functions.Function1;

import kotlin.Result;

public final class CmpFunction implements Function1 {
    public final int index;
    public final Function1 function;

    public CmpFunction(Function1 function, int index) {
        this.index = index;
        this.function = function;
    }
    @Override
    public final Object invoke(Object value) {
        switch (index) {
            case 0:
                // value must be a Result, or the cast throws ClassCastException.
                return CmpController.relayToCallback(function, (Result) value);
            case 1:
                return CmpController.forwardToCallback(function, (Result) value);
            case 2:
                return CmpController.passToCallback(function, (Result) value);
            case 3:
                return CmpController.deliverToCallback(function, (Result) value);
            case 4:
                return CmpController.sendToCallback(function, (Result) value);
           case 5:
                return CmpController.reportToCallback(function, (Result) value);
            // Index 6, and any index outside 0 to 5, including negatives, goes to
            // returnToCallback.
            case 6:
            default:
                return CmpController.returnToCallback(function, (Result) value);
        }
    }
}
