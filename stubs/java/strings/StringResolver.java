// Stand-in for the hidden-string decoder that returns a token per number ("s" + number); it decodes nothing.
package strings;

public final class StringResolver {

    private StringResolver() {
    }

    public static String decode(int id) {
        return "s" + id;
    }
}
