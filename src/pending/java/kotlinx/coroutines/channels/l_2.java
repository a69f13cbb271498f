/*
 * A Function3 that, for its captured n_2, builds a k_2 from its first argument, cast to a selects
 * m_2, and its third argument; the second is unused.
 */
package kotlinx.coroutines.channels;

import functions.Function3;

public final class l_2 implements Function3 {

    public final n_2 t;

    public l_2(n_2 channel) {
        this.t = channel;
    }

    @Override
    public final Object invoke(Object object, Object object2, Object object3) {
        kotlinx.coroutines.selects.m_2 select = (kotlinx.coroutines.selects.m_2) object;
        int ignored = n_2.q2;
        return new k_2(this.t, select, object3);
    }
}
