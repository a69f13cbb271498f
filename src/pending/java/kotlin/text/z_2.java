/*
 * A Function1 whose id t picks the action on captured X. Ids 0 and 1 pass X and the argument, both
 * as Strings, to A_2.g or A_2.h; other ids read element get(index) of X as a _b.
 */
package kotlin.text;

import functions.Function1;

public final class z_2 implements Function1 {

    public final Object X;
    public final int t;

    public z_2(Object target, int id) {
        this.t = id;
        this.X = target;
    }

    @Override
    public final Object invoke(Object object) {
        switch (t) {
            case 0:
                return A_2.g((String) X, (String) object);
            case 1:
                return A_2.h((String) X, (String) object);
            default:
                return ((_b) X).get(((Integer) object).intValue());
        }
    }
}
