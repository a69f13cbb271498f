/*
 * One Function1 class serves eight behaviours, chosen by the id t and applied to the captured
 * receiver X and the argument. X is cast to whatever type that id needs, so the id and receiver
 * must be paired correctly at construction or invoke throws ClassCastException.
 */
package kotlin.sequences;

import java.util.Collection;
import java.util.List;

import functions.Function0;
import functions.Function1;
import functions.Function2;
import kotlin.collections.U_2;

public final class t_2 implements Function1 {

    public final int t;
    public final Object X;

    public t_2(Object receiver, int id) {
        this.t = id;
        this.X = receiver;
    }

    @Override
    public final Object invoke(Object object) {
        switch (t) {
            case 0:
                return v_2.e((Function0) X, object);
            case 1:
                return A_2.V((m_2) X, object);
            case 2:
                return A_2.U((Function2) X, (U_2) object);
            case 3:
                return ((Class) X).isInstance(object);
            // Runs the captured Function1 only for its side effect, then returns the argument
            // unchanged as a pass-through.
            case 4:
                ((Function1) X).invoke(object);
                return object;
            case 5:
                return kotlin.collections.l_2.s8(((Object[]) X), object);
            case 6:
                return ((Collection) X).contains(object);
            // Any id outside 0 to 6, negative ones included, lands here and treats X as a List.
            default:
                return ((List) X).contains(object);
        }
    }
}
