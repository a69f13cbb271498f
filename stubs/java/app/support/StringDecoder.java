// Stand-in for the hidden-string decoder that returns a token per number ("s" + number); it decodes nothing.
package app.support;

public final class StringDecoder {

    private StringDecoder() {
    }

    /** Stands in for the call that fills the class's fields; does nothing. */
    public static void init(Class<?> target, int id) {
    }
}
