/*
 * A stateless Function1 that casts its argument to j_2.a_2 and returns j_2.b of it.
 */
package kotlinx.coroutines.debug.internal;

import functions.Function1;

public final class h_2 implements Function1 {

    @Override
    public final Object invoke(Object object) {
        return j_2.b((j_2.a_2) object);
    }
}
