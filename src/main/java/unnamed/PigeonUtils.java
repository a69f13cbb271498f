package unnamed;

/**
 * The string joins that the generated message APIs, the debug views and the log messages share:
 * each puts its parts one after the other, in the order given.
 */
public final class PigeonUtils {

    private PigeonUtils() {
    }

    /** A channel name or label: prefix followed by value. */
    public static String format(String prefix, String value) {
        return prefix + value;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** The builder's text, then value, then suffix. */
    public static String concatToString(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** The builder's text, then the time value, then suffix. */
    public static String appendTime(StringBuilder builder, long value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** A debug view's entry: its label followed by its value. */
    public static String formatEntry(String label, String value) {
        return label + value;
    }

    public static String formatEntryWithSuffix(String label, String value, String suffix) {
        return label + value + suffix;
    }

    /** The display entry: the size text already in the builder, the density, then suffix. */
    public static String formatDisplayEntry(StringBuilder builder, int density, String suffix) {
        return builder.append(density).append(suffix).toString();
    }

    /** A log tag: prefix followed by the feature's name. */
    public static String prefixTag(String prefix, String feature) {
        return prefix + feature;
    }

    /** Starts a message about one index: before, the index, then after; callers append the rest. */
    public static StringBuilder startMessage(int index, String before, String after) {
        return new StringBuilder(before).append(index).append(after);
    }
}
