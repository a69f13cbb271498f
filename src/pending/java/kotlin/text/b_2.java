/*
 * A stateless Function0 that returns the result of c_2.a on each call.
 */
package kotlin.text;

import functions.Function0;

public final class b_2 implements Function0 {

    @Override
    public final Object invoke() {
        return c_2.a();
    }
}
