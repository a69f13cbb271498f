/*
 * No-argument function over a stored List: when t is 0 it returns C_2.c of the list, and for any
 * other t it returns C_2.f.
 */
package kotlinx.serialization;

import functions.Function0;

import java.util.List;

public final class B_2 implements Function0 {
    public final int t;
    public final List X;

    public B_2(List list, int i) {
        this.t = i;
        this.X = list;
    }

    @Override // functions.Function0
    public final Object invoke() {
        int i = this.t;
        List list = this.X;
        switch (i) {
            case 0:
                return C_2.c(list);
            default:
                return C_2.f(list);
        }
    }
}
