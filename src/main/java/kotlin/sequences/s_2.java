/*
 * A Function0 that captures one value at construction and returns that same value on every invoke.
 */
package kotlin.sequences;

import functions.Function0;

public final class s_2 implements Function0 {

    public final Object t;

    public s_2(Object value) {
        this.t = value;
    }

    @Override
    public final Object invoke() {
        return t;
    }
}
