/*
 * A Function3 holding handler t and element X. Invoke ignores its first two arguments, passes t, X
 * and the third argument as an h_2 context to internal M_2.a, then returns O0_2.a.
 */
package kotlinx.coroutines.channels;

import functions.Function1;
import functions.Function3;
import kotlin.O0_2;

public final class m_2 implements Function3 {

    public final Object X;
    public final Function1 t;

    public m_2(Function1 handler, Object element) {
        this.t = handler;
        this.X = element;
    }

    @Override
    public final Object invoke(Object object, Object object2, Object object3) {
        Function1 function1 = this.t;
        Object element = this.X;
        // This cast fails if the third argument is not an h_2.
        kotlin.coroutines.h_2 context = (kotlin.coroutines.h_2) object3;
        int ignored = n_2.q2;
        kotlinx.coroutines.internal.M_2.a(function1, element, context);
        return O0_2.a;
    }
}
