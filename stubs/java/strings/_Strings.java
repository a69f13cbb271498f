// Stand-in for the hidden-string decoder that returns a token per number ("s" + number); it decodes nothing.
package strings;

public final class _Strings {

    private _Strings() {
    }

    public static String decode(int id) {
        return "s" + id;
    }

    /** Stands in for the call that fills the class's string fields; does nothing. */
    public static void decodeFields(Class<?> target, int id) {
    }
}
