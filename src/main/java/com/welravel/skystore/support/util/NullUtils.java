/*
 * Runs code that may throw NullPointerException, IndexOutOfBoundsException or ClassCastException,
 * prints the stack trace and falls back to an optional handler instead of propagating. Other
 * exceptions pass through.
 */
package com.welravel.skystore.support.util;

import com.welravel.skystore.support.arrow.functions.Assignment;
import com.welravel.skystore.support.arrow.functions.Operation;

public class NullUtils {


    public static boolean performUnsafeOperation(Operation operation, Operation onFailure) {
        try {
            operation.apply();
            return true;
        } catch (NullPointerException | IndexOutOfBoundsException | ClassCastException e) {
            e.printStackTrace();
            if (onFailure != null) {
                // An exception thrown by onFailure here is not caught.
                onFailure.apply();
            }
            return false;
        }
    }

    public static <T> T performUnsafeAssignment(Assignment<T> assignment, Assignment<T> onFailure) {
        try {
            return assignment.apply();
        } catch (NullPointerException | IndexOutOfBoundsException | ClassCastException e) {
            e.printStackTrace();
            if (onFailure != null) {
                try {
                    // A failure in the fallback is caught too, and control falls through to return
                    // null.
                    return onFailure.apply();
                } catch (NullPointerException | IndexOutOfBoundsException | ClassCastException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // A null result can come from a failed assignment or from an assignment that returned
        // null.
        return null;
    }

    public static <T> T performUnsafeAssignment(Assignment<T> assignment) {
        return performUnsafeAssignment(assignment, null);
    }
}
