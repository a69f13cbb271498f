/*
 * A Function0 that defers one call: it captures matcher t, input X and offset Y, and each invoke
 * evaluates t.c(X, Y) anew.
 */
package kotlin.text;

import functions.Function0;

public final class t_2 implements Function0 {

    public final CharSequence X;
    public final int Y;
    public final u_2 t;

    public t_2(u_2 matcher, CharSequence input, int offset) {
        this.t = matcher;
        this.X = input;
        this.Y = offset;
    }

    @Override
    public final Object invoke() {
        return this.t.c(this.X, this.Y);
    }
}
