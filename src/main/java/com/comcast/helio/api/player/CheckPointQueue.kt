/*
 * Holds at most count checkpoints in insertion order, dropping the oldest on add, and averages
 * their available values. addAll goes through add, so the cap also holds for bulk inserts;
 * inserting at an index throws NotImplementedError.
 */
package com.comcast.helio.api.player

import java.util.LinkedList

/**
 * Queue implementation for storing check points with limited capacity
 */
internal class CheckPointQueue(private val count: Int) : LinkedList<CheckPoint>() {

    override fun add(element: CheckPoint): Boolean {
        // With count 3 and three items, the first is removed before the append, so the size stays
        // 3. When count is 0 and the queue is empty, nothing is removed and the queue ends up
        // holding one item.
        if (isNotEmpty() && size >= count) {
            remove(first())
        }
        
        return super.add(element)
    }

    /**
     * A full queue gives up its oldest object, which is reused for the new values; otherwise a new
     * CheckPoint is made. The result is returned without being inserted.
     */
    fun enqueue(time: Long, available: Long): CheckPoint {
        val dequeued = if (size == count) {
            val oldest = first()
            remove(oldest)
            oldest
        } else {
            CheckPoint(-1, -1)
        }

        dequeued.apply {
            this.time = time
            this.available = available
        }

        return dequeued
    }

    fun averageAvailable(): Long {
        if (isEmpty()) {
            return 0
        }

        var total: Long = 0

        for (checkPoint in this) {
            total +=checkPoint.available
        }

        // Integer division truncates, e.g. available values 10 and 11 give 21 / 2 = 10. The empty
        // check above avoids dividing by zero.
        return total / size
    }

    override fun addAll(elements: Collection<CheckPoint>): Boolean {
        for (checkPoint in elements) {
            add(checkPoint)
        }

        return elements.isNotEmpty()
    }

    override fun addAll(index: Int, elements: Collection<CheckPoint>): Boolean {
        throw NotImplementedError()
    }

    override fun add(index: Int, element: CheckPoint) {
        throw NotImplementedError()
    }
}
