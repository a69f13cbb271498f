/*
 * A Function3 whose id t decides how the captured X is used. Id 0 treats X as a Function1 and
 * calls it with the first argument as a Throwable. Id 1 builds a sync b_2 from X as a d_2, the
 * second argument and a fixed 1. Other ids call release on X as a sync g_2. Id 0 and the default
 * both return O0_2.a.
 */
package kotlinx.coroutines;

import functions.Function1;
import functions.Function3;

public final class o_2 implements Function3 {

    public final Object X;
    public final int t;

    public o_2(Object handler, int id) {
        this.t = id;
        this.X = handler;
    }

    @Override
    public final Object invoke(Object object, Object object2, Object object3) {
        Object receiver = this.X;
        switch (this.t) {
            case 0: {
                // The Throwable cast applies only to id 0; ids 1 and above never read the first
                // argument.
                Throwable th = (Throwable) object;
                int ignored = p_2.m2;
                ((Function1) receiver).invoke(th);
                return kotlin.O0_2.a;
            }
            case 1: {
                int ignored = kotlinx.coroutines.sync.d_2.k;
                return new kotlinx.coroutines.sync.b_2((kotlinx.coroutines.sync.d_2) receiver, object2, 1);
            }
            default: {
                int ignored = kotlinx.coroutines.sync.g_2.h;
                ((kotlinx.coroutines.sync.g_2) receiver).release();
                return kotlin.O0_2.a;
            }
        }
    }
}
