/*
 * A stateless Function1 whose id t picks one of five transforms of the argument: delegations for
 * ids 0 to 2, identity for 3, and a null test for any other id.
 */
package kotlin.sequences;

import functions.Function1;
import kotlin.collections.U_2;

public final class u_2 implements Function1 {

    public final int t;

    public u_2(int id) {
        this.t = id;
    }

    @Override
    public final Object invoke(Object object) {
        switch (t) {
            case 0:
                return v_2.d((m_2) object);
            case 1:
                return v_2.f((Iterable) object);
            case 2:
                return A_2.T((U_2) object);
            case 3:
                return object;
            default:
                return object == null;
        }
    }
}
