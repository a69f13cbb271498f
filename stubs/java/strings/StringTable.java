// Stand-in for the hidden-string decoder that returns a token per number ("s" + number); it decodes nothing.
package strings;

public final class StringTable {

    private StringTable() {
    }

    /** Stands in for the call that fills the class's string fields; does nothing. */
    public static void load(Class<?> target, int id) {
    }
}
