/*
 * Empty holder class with no members that cannot be instantiated, because its only constructor is
 * private.
 */
package app.util;

public final class ConstantsHolder {
    private ConstantsHolder() {}
}
