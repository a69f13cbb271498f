/*
 * A Function1 that receives a Throwable and hands it on together with the captured X. Ids 0 and 1
 * both call x_2.a on X as a J_2 and return O0_2.a; any other id treats X as a J_2 array and
 * returns y_2.a's result.
 */
package kotlinx.coroutines.channels;

import kotlin.O0_2;

import functions.Function1;

public final class h_2 implements Function1 {

    public final Object X;
    public final int t;


    public h_2(Object channel, int i) {
        this.t = i;
        this.X = channel;
    }

    @Override
    public final Object invoke(Object object) {
        // The cast runs before the switch, so a non-Throwable argument fails for every id, while
        // null passes it.
        Throwable th = (Throwable) object;
        switch (t) {
            case 0:
                x_2.a((J_2) X, th);
                return O0_2.a;
            case 1:
                x_2.a((J_2) X, th);
                return O0_2.a;
            default:
                return y_2.a((J_2[]) X, th);
        }
    }
}
