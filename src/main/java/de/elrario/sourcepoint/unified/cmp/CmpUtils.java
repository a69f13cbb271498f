/*
 * Declares no members, and its private constructor prevents instances.
 */
package de.elrario.sourcepoint.unified.cmp;

public final class CmpUtils {

    private CmpUtils() {
    }
}
