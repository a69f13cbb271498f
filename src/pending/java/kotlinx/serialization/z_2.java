/*
 * One-argument function that casts its argument to kotlin.reflect.d_2, then calls C_2.a when t is
 * 0 and C_2.b for any other t.
 */
package kotlinx.serialization;

import functions.Function1;

public final class z_2 implements Function1 {
    public final int t;

    public z_2(int i) {
        this.t = i;
    }

    @Override // functions.Function1
    public final Object invoke(Object obj) {
        int i = this.t;
        kotlin.reflect.d_2 it = (kotlin.reflect.d_2) obj;
        switch (i) {
            case 0:
                return C_2.a(it);
            default:
                return C_2.b(it);
        }
    }
}
