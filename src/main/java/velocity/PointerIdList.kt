/*
 * Keeps a growable list of Long pointer ids in a LongArray, with size counted apart from the
 * array's capacity. add appends an id only when it is absent, remove deletes the first match by
 * shifting later entries left, and clear just resets size. The *PointerId methods forward to the
 * same operations.
 */
package velocity

import kotlin.math.max
import strings.StringDecoder

internal class PointerIdList {
    private var ids = LongArray(2)

    var size: Int = 0
        private set

    /**
     * Capacity grows to the larger of index + 1 and double the current size; for example, capacity
     * 2 with set(5, id) grows to 6. Writing past size makes every skipped slot part of the list,
     * holding whatever the array has there.
     */
    fun set(index: Int, value: Long) {
        if (index >= ids.size) {
            ids = ids.copyOf(max(index + 1, ids.size * 2))
        }
        ids[index] = value
        if (index >= size) {
            size = index + 1
        }
    }

    fun get(index: Int): Long = ids[index]

    fun getLastIndex(): Int {
        return size - 1
    }

    fun isEmpty(): Boolean {
        return size == 0
    }

    fun contains(pointerId: Long): Boolean {
        for (i in 0 until size) {
            if (ids[i] == pointerId) {
                return true
            }
        }
        return false
    }

    fun add(pointerId: Long): Boolean {
        return if (!contains(pointerId)) {
            set(size, pointerId)
            true
        } else {
            false
        }
    }

    /**
     * Only the first occurrence is removed; set can leave duplicates behind, but add never does.
     */
    fun remove(pointerId: Long): Boolean {
        for (i in 0 until size) {
            if (pointerId == ids[i]) {
                removeAt(i)
                return true
            }
        }
        return false
    }

    /**
     * Old ids stay in the array and are only hidden by size.
     */
    fun clear() {
        size = 0
    }

    /**
     * Shifts entries index+1 until size left by one and returns false when index is not below
     * size.
     */
    fun removeAt(index: Int): Boolean {
        return if (index < size) {
            for (i in index until size - 1) {
                ids[i] = ids[i + 1]
            }
            size--
            true
        } else {
            false
        }
    }

    fun containsPointerId(pointerId: Long): Boolean {
        return contains(pointerId)
    }

    fun addPointerId(pointerId: Long): Boolean {
        return add(pointerId)
    }

    fun setPointerId(index: Int, pointerId: Long) {
        set(index, pointerId)
    }

    fun removePointerId(pointerId: Long): Boolean {
        return remove(pointerId)
    }

    companion object {
        init {
            // register this class with the string decoder
            StringDecoder.a(PointerIdList::class.java, 215)
        }
    }
}
