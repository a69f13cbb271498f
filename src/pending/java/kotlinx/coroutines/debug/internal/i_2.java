/*
 * A stateless Function0 that returns the result of j_2.a on each invoke.
 */
package kotlinx.coroutines.debug.internal;

import functions.Function0;

public final class i_2 implements Function0 {

    @Override
    public final Object invoke() {
        return j_2.a();
    }
}
