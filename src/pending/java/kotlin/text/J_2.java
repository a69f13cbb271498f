/*
 * A Function2 that takes a CharSequence and an Integer index and forwards both with the captured Y
 * and flag X. Id 0 expects Y to be a char array and calls K_2.c3; any other id expects a List and
 * calls K_2.a3.
 */
package kotlin.text;

import java.util.List;

import functions.Function2;

public final class J_2 implements Function2 {

    public final Object Y;
    public final boolean X;
    public final int t;

    public J_2(int id, Object delimiter, boolean ignoreCase) {
        this.t = id;
        this.Y = delimiter;
        this.X = ignoreCase;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        CharSequence charSequence = (CharSequence) object;
        // Unboxing throws NullPointerException if the second argument is null, before either
        // branch runs.
        int intValue = ((Integer) object2).intValue();
        switch (t) {
            case 0:
                return K_2.c3((char[]) Y, X, charSequence, intValue);
            default:
                return K_2.a3((List) Y, X, charSequence, intValue);
        }
    }
}
