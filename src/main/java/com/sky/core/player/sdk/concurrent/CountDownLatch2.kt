package com.sky.core.player.sdk.concurrent

import java.util.concurrent.TimeUnit

/**
 * Kotlin counterpart of [java.util.concurrent.CountDownLatch] with suspending waits.
 * 
 * For a more detailed explanation of CountDownLatch, 
 * see [java.util.concurrent.CountDownLatch].
 */
interface CountDownLatch2 {
    /**
     * Suspends the calling coroutine until the latch has reached zero, 
     * unless the latch was already at zero. 
     * If the current count of the latch is greater than zero, 
     * the coroutine suspends without blocking its thread 
     * until the check at the current count being zero is fulfilled.
     */
    suspend fun await()

    /**
     * Decrements the latch count by one. 
     * Once count reaches zero any coroutine waiting on [await] or [awaitTimed] 
     * can proceed.
     */
    fun countDown()
    /**
     * Suspends the calling coroutine until the latch has reached zero,
     * as long as the specified waiting time elapsed.
     *
     * @param timeout The maximum time to wait.
     * @param unit The time unit of the timeout argument.
     *
     * @return `true` if the count reached zero, and `false` if the waiting time elapsed.
     */
    suspend fun awaitTimed(timeout: Long, unit: TimeUnit = TimeUnit.MILLISECONDS): Boolean

    /**
     * Returns the current count of this CountDownLatch.
     *
     * @return The current count of the latch.
     */
    fun getCount(): Long

    /**
     * Companion object for creating CountDownLatch instances.
     */
    companion object CountDownLatchCompanion {
        // Public factory method to create a CountDownLatch2 instance
        fun create(initialCount: Int): CountDownLatch2 {
            // Returns a new lock-based latch. A negative initialCount fails with
            // IllegalArgumentException. A count of zero gives a latch that is already open, so
            // await returns at once and awaitTimed returns true. Callers that must wait on the
            // same gate have to share this one instance.
            return CountDownLatchImpl(initialCount)
        }
    }

}
