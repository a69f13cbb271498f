/*
 * BiFunction taking a value and a Throwable, with the branch picked by t. When t is 0, it casts
 * the stored function to another class and passes that object's X field, as an x_2, to e_2.c with
 * both arguments. Any other t invokes the function with both arguments and casts the result to
 * O0_2.
 */
package kotlinx.coroutines.future;

import functions.Function2;

import java.util.function.BiFunction;

import kotlin.O0_2;

import kotlinx.coroutines.x_2;

public final class d_2 implements BiFunction {
    public final int t;
    public final Function2 X;

    public d_2(Function2 function2, int classId) {
        this.t = classId;
        this.X = function2;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        int i = this.t;
        Throwable th = (Throwable) obj2;
        switch (i) {
            case 0:
                return e_2.c((x_2) ((com.lorrefen.cmplibrary.e_2) this.X).X, obj, th);
            default:
                return (O0_2) this.X.invoke(obj, th);
        }
    }
}
