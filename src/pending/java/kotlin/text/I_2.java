/*
 * A Function1 holding an input CharSequence X; each invoke passes X and the range argument to
 * K_2.d3 when t is 0, otherwise to K_2.b3.
 */
package kotlin.text;

import functions.Function1;

public final class I_2 implements Function1 {

    public final CharSequence X;
    public final int t;

    public I_2(CharSequence input, int id) {
        this.t = id;
        this.X = input;
    }

    @Override
    public final Object invoke(Object range) {
        switch (t) {
            case 0:
                return K_2.d3(this.X, (kotlin.ranges.l_2) range);
            default:
                return K_2.b3(this.X, (kotlin.ranges.l_2) range);
        }
    }
}
