/*
 * Runs the adapter twice on one transaction whose outcome the test switches in between, showing
 * that each execute call reruns the transaction: the first returns the success value, the second
 * throws the very VolleyError passed to the error callback.
 */
package com.welravel.skystore.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.android.volley.VolleyError;

import org.junit.Test;

/** The synchronous adapter over an asynchronous transaction, run more than once as its callers do. */
public class SyncTransactionTest {

    @Test
    public void aFailureAfterASuccessIsThrownNotTheOldResult() throws VolleyError {
        VolleyError failure = new VolleyError("gone");
        // A one-element array lets the lambda see the value the test changes; non-null means
        // success.
        String[] answer = {"first"};
        SyncTransaction<String> sync = new SyncTransaction.Adapter<>((success, error) -> {
            if (answer[0] != null) success.onSuccess(answer[0]);
            else error.onError(failure);
        });

        assertEquals("first", sync.execute());
        answer[0] = null;
        assertSame(failure, assertThrows(VolleyError.class, sync::execute));
    }
}
