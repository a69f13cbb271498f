/*
 * Gives callers a Function1 with no side effects; kind is stored but no branch differs, and a
 * non-null argument of another type makes invoke throw ClassCastException.
 */
package com.welravel.skystore.downloadsapi;

import functions.Function1;
import kotlin.Unit;
import kotlin.f0_2;

public final class UnitFunction implements Function1 {

    public final int kind;

    public UnitFunction(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Null passes the cast below, so invoke(null) also returns Unit.
        int i = this.kind;
        // The argument is only type-checked; every kind yields Unit.
        f0_2 value = (f0_2) obj;
        switch (i) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
