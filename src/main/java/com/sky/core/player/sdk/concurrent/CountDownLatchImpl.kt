package com.sky.core.player.sdk.concurrent

import strings.StringDecoder
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The actual implementation of CountDownLatch2 using locks and conditions.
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
    private val condition = lock.newCondition()

    init {
        // Negative counts are rejected here. Zero is allowed and leaves the latch open from the
        // start.
        require(initialCount >= 0) { StringDecoder.decode(22548) }
    }

    /** See [CountDownLatch2.await]. */
    override suspend fun await() {
        lock.withLock {
            // The check and the wait happen under the same lock, so a countDown that lands between
            // them cannot be missed.
            if (count > 0) {
                condition.await()
            }
        }
    }

    /** See [CountDownLatch2.countDown]. */
    override fun countDown() {
        lock.withLock {
            if (count > 0) {
                count--
                if (count == 0) {
                    condition.signalAll()
                }
            }
        }
    }

    /** See [CountDownLatch2.awaitTimed]. */
    override suspend fun awaitTimed(timeout: Long, unit: TimeUnit): Boolean {
        return lock.withLock {
            if (count > 0) {
                // False when the timeout passes before the count reaches zero.
                condition.await(timeout, unit)
            } else {
                true
            }
        }
    }

    /** See [CountDownLatch2.getCount]. */
    override fun getCount(): Long {
        // Read under the lock so the latest countDown is visible.
        return lock.withLock { count.toLong() }
    }
}
