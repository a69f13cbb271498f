/*
 * Two-argument function whose field t picks the branch: 0 sends the kotlin.reflect.d_2 type and
 * the List to C_2.e, and any other value sends them to C_2.d.
 */
package kotlinx.serialization;

import functions.Function2;

import java.util.List;

public final class A_2 implements Function2 {
    public final int t;

    public A_2(int i) {
        this.t = i;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.t;
        kotlin.reflect.d_2 type = (kotlin.reflect.d_2) obj;
        List types = (List) obj2;
        switch (i) {
            case 0:
                return C_2.e(type, types);
            default:
                return C_2.d(type, types);
        }
    }
}
