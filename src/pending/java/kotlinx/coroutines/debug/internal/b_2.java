/*
 * A Function2 selected by id t: id 0 builds a new c_2.b_2 from both arguments, and any other id
 * returns the first argument and ignores the second.
 */
package kotlinx.coroutines.debug.internal;

import functions.Function2;

public final class b_2 implements Function2 {

    public final int t;

    public b_2(int id) {
        this.t = id;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int i = t;
        if (i == 0) {
            int ignored = c_2.Z;
            return new c_2.b_2(first, second);
        }
        int ignored = c_2.Z;
        return first;
    }
}
