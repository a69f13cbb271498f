package com.sky.core.player.sdk.concurrent

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import strings.StringDecoder
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The actual implementation of CountDownLatch2 using a lock for the count and a deferred that
 * the waits suspend on, so a waiting coroutine leaves its thread free.
 * The contract is specified by the CountDownLatch2 interface.
 */
internal class CountDownLatchImpl(initialCount: Int) : CountDownLatch2 {
    /**
     * Current count of the latch.
     */
    private var count: Int = initialCount

    /**
     * Lock for controlling access to the count.
     */
    private val lock = ReentrantLock()

    /**
     * Signalled when the count reaches zero.
     */
    private val condition = CompletableDeferred<Unit>()

    init {
        // Negative counts are rejected here. Zero is allowed and leaves the latch open from the
        // start.
        require(initialCount >= 0) { StringDecoder.decode(22548) }
    }

    /** See [CountDownLatch2.await]. */
    override suspend fun await() {
        // The condition is completed under the lock once the count reaches zero, so a countDown
        // that lands after the check still ends the wait.
        if (getCount() > 0) {
            condition.await()
        }
    }

    /** See [CountDownLatch2.countDown]. */
    override fun countDown() {
        lock.withLock {
            if (count > 0) {
                count--
                if (count == 0) {
                    condition.complete(Unit)
                }
            }
        }
    }

    /** See [CountDownLatch2.awaitTimed]. */
    override suspend fun awaitTimed(timeout: Long, unit: TimeUnit): Boolean {
        return if (getCount() > 0) {
            // False when the timeout passes before the count reaches zero.
            withTimeoutOrNull(unit.toMillis(timeout)) { condition.await() } != null
        } else {
            true
        }
    }

    /** See [CountDownLatch2.getCount]. */
    override fun getCount(): Long {
        // Read under the lock so the latest countDown is visible.
        return lock.withLock { count.toLong() }
    }
}
