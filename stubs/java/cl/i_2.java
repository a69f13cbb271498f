// Stand-in for the hidden-string decoder that returns a token per number ("s" + number; the numbers that the code shows to name one key share one, strings.SharedTokens); it decodes nothing.
package cl;

public final class i_2 {

    private i_2() {
    }

    public static String a(int id) {
        return strings.SharedTokens.token(strings.SharedTokens.I_2, id);
    }

    /** Stands in for the call that fills the class's fields; does nothing. */
    public static void a(Class<?> target, int id) {
    }
}
