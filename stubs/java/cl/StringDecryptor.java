// Stand-in for the hidden-string decoder that returns a token per number ("s" + number); it decodes nothing.
package cl;

public final class StringDecryptor {

    private StringDecryptor() {
    }

    /** Stands in for the call that fills the class's string fields; does nothing. */
    public static void loadClassStrings(Class<?> target, int id) {
    }
}
