// Stand-in for the hidden-string loader that fills a class's static fields from its number; it decodes nothing.
package loader;

public final class StaticFieldLoader {

    private StaticFieldLoader() {
    }

    /** Stands in for the call that fills the class's fields; does nothing. */
    public static void load(Class<?> target, int id) {
    }
}
