// Stand-in for the hidden-string decoder that returns a token per number ("s" + number); it decodes nothing.
package cl;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(int id) {
        return "s" + id;
    }

    public static String a(int id) {
        return "s" + id;
    }

    /** Stands in for the call that fills the class's fields; does nothing. */
    public static void register(Class<?> target, int id) {
    }
}
