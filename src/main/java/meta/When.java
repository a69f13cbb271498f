package meta;

/**
 * How often a value has a type qualifier's property.
 */
public enum When {
    /** Every value has it. */
    ALWAYS,
    /** Some values may not have it. */
    UNKNOWN,
    /** Some values have it. */
    MAYBE,
    /** No value has it. */
    NEVER
}
