/*
 * One-argument function bound to a KSerializer, whose t picks the handler. It casts the argument
 * to a descriptors a_2 and passes it with the serializer to d_2.a when t is 0, or to n_2.g
 * otherwise.
 */
package kotlinx.serialization;

import functions.Function1;

public final class c_2 implements Function1 {
    public final int t;
    public final KSerializer X;

    public c_2(KSerializer kSerializer, int i) {
        this.t = i;
        this.X = kSerializer;
    }

    @Override // functions.Function1
    public final Object invoke(Object obj) {
        int i = this.t;
        kotlinx.serialization.descriptors.a_2 descriptor = (kotlinx.serialization.descriptors.a_2) obj;
        KSerializer kSerializer = this.X;
        switch (i) {
            case 0:
                // Throws ClassCastException when t is 0 but the stored serializer is not a d_2.
                return d_2.a((d_2) kSerializer, descriptor);
            default:
                return n_2.g((n_2) kSerializer, descriptor);
        }
    }
}
