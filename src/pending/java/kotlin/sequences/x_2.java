/*
 * A Function2 that returns a new W_2 built from the first and second arguments in that order,
 * whatever the id.
 */
package kotlin.sequences;

import functions.Function2;
import kotlin.W_2;

public final class x_2 implements Function2 {

    public final int t;

    public x_2(int id) {
        this.t = id;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (t) {
            case 0:
                return new W_2(first, second);
            default:
                return new W_2(first, second);
        }
    }
}
