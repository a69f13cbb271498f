/*
 * No-argument function over a stored object: when t is 0 it casts the object to ArrayList for
 * H_2.b, and for any other t it casts it to n_2 for n_2.f. An object of the other type throws
 * ClassCastException.
 */
package kotlinx.serialization;

import functions.Function0;

import java.util.ArrayList;

public final class G_2 implements Function0 {
    public final int t;
    public final Object X;

    public G_2(Object obj, int i) {
        this.t = i;
        this.X = obj;
    }

    @Override // functions.Function0
    public final Object invoke() {
        int i = this.t;
        Object obj = this.X;
        switch (i) {
            case 0:
                return H_2.b((ArrayList) obj);
            default:
                return n_2.f((n_2) obj);
        }
    }
}
