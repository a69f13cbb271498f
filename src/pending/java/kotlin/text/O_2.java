/*
 * A Function1 that unboxes an Integer index and forwards it to P_2.F6, with the captured mode t,
 * input X and function Y, returning that result.
 */
package kotlin.text;

import functions.Function1;

public final class O_2 implements Function1 {

    public final CharSequence X;
    public final int t;
    public final Function1 Y;

    public O_2(CharSequence input, int mode, Function1 finder) {
        this.t = mode;
        this.X = input;
        this.Y = finder;
    }

    @Override
    public final Object invoke(Object index) {
        return P_2.F6(this.t, this.X, this.Y, ((Integer) index).intValue());
    }
}
