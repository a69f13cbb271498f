/*
 * Checks that withCompletable suspends until its block reports through the completable, then
 * returns the success value or throws the reported exception, and that a block completable runs
 * its block for the first report only.
 */
package com.sky.core.player.sdk.common

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** A callback-style call waited on through withCompletable; the empty completable drops any result. */
class CompletableKtTest {

    @Test
    fun `withCompletable gives the reported value and rethrows the reported error`() = runBlocking {
        val value = withCompletable<Int, IllegalStateException> { it.onSuccess(42) }
        assertEquals(42, value)

        // assertThrows takes a plain function, so the suspending call needs its own runBlocking
        // inside it.
        val error = assertThrows(IllegalStateException::class.java) {
            runBlocking { withCompletable<Int, IllegalStateException> { it.onError(IllegalStateException("refused")) } }
        }
        assertEquals("refused", error.message)
    }

    @Test
    fun `a block completable runs its block once, for success or error`() {
        var runs = 0
        val completable = BlockCompletable<Unit, Exception> { runs++ }
        // An error and then a success: only the first report runs the block, so runs ends at 1.
        completable.onError(Exception())
        completable.onSuccess(Unit)
        assertEquals(1, runs)
        // The empty completable takes a result without throwing.
        createCompletable<Unit, Exception>().onSuccess(Unit)
    }
}
