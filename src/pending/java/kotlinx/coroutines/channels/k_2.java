/*
 * A Function3 capturing a value t, channel X and select Y; invoke passes these with a Throwable,
 * the second argument and an h_2 context to n_2.a.
 */
package kotlinx.coroutines.channels;

import functions.Function3;

public final class k_2 implements Function3 {

    public final Object t;
    public final n_2 X;
    public final kotlinx.coroutines.selects.m_2 Y;

    public k_2(n_2 channel, kotlinx.coroutines.selects.m_2 select, Object value) {
        this.t = value;
        this.X = channel;
        this.Y = select;
    }

    @Override
    public final Object invoke(Object object, Object object2, Object object3) {
        return n_2.a(this.t, this.X, this.Y, (Throwable) object, object2, (kotlin.coroutines.h_2) object3);
    }
}
