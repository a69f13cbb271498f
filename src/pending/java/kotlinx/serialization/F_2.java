/*
 * No-argument function that returns the result of H_2.a on each call.
 */
package kotlinx.serialization;

import functions.Function0;

public final class F_2 implements Function0 {
    @Override // functions.Function0
    public final Object invoke() {
        return H_2.a();
    }
}
