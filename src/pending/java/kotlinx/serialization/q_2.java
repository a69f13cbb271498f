/*
 * One-argument function bound to an r_2. It casts its argument to a descriptors a_2 and passes it
 * with that source to r_2.f when t is 0, or to r_2.g for any other t.
 */
package kotlinx.serialization;

import functions.Function1;

public final class q_2 implements Function1 {
    public final int t;
    public final r_2 X;

    public q_2(r_2 source, int i) {
        this.t = i;
        this.X = source;
    }

    @Override // functions.Function1
    public final Object invoke(Object obj) {
        int i = this.t;
        kotlinx.serialization.descriptors.a_2 schema = (kotlinx.serialization.descriptors.a_2) obj;
        r_2 source = this.X;
        switch (i) {
            case 0:
                return r_2.f(source, schema);
            default:
                return r_2.g(source, schema);
        }
    }
}
