// Stand-in for the hidden-string decoder that returns a token per number ("s" + number; the numbers that the code shows to name one key share one, strings.SharedTokens); it decodes nothing.
package cl;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(int id) {
        return strings.SharedTokens.token(strings.SharedTokens.CL, id);
    }

    public static String a(int id) {
        return strings.SharedTokens.token(strings.SharedTokens.CL, id);
    }

    /** Stands in for the call that fills the class's fields; does nothing. */
    public static void register(Class<?> target, int id) {
    }
}
