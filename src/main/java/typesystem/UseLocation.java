package typesystem;

/**
 * The places in a program where a type qualifier may be written.
 */
public enum UseLocation {
    /** The lower bound of a wildcard or type variable, written out. */
    EXPLICIT_LOWER_BOUND,
    /** The upper bound of a wildcard or type variable, written out. */
    EXPLICIT_UPPER_BOUND
}
