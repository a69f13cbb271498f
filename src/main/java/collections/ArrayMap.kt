/*
 * Keeps key-value pairs sorted by key hash in two parallel arrays: hashes holds each entry's hash
 * code in ascending order, and keysAndValues holds that entry's key at slot 2*i and its value at
 * slot 2*i+1. Lookups binary-search hashes with ArrayUtils.binarySearch, then scan neighbouring
 * entries with the same hash for an equal key. A miss returns the complement of the insertion
 * point, which put turns back into the index to shift entries and insert at. put grows storage and
 * removeAt can shrink it. Only the first count entries are live, and mutators throw
 * ConcurrentModificationException when count differs from their snapshot.
 */
package collections

import strings.StringDecoder
import java.util.ConcurrentModificationException

class ArrayMap<K, V> {
    /**
     * Number of live entries; slots at or past it in either array are spare capacity.
     */
    private var count: Int
    /**
     * Hash code of each live key in ascending order, so equal hashes sit in adjacent slots.
     */
    private var hashes: IntArray
    /**
     * Interleaved storage with two slots per entry: key at 2*i, value at 2*i+1.
     */
    private var keysAndValues: Array<Any?>

    /**
     * A zero capacity shares the empty arrays from ArrayUtils, so nothing is allocated until the
     * first put. Otherwise the pair array gets twice the capacity, e.g. 5 entries need 10 slots.
     */
    @JvmOverloads
    constructor(capacity: Int = 0) {
        if (capacity == 0) {
            this.hashes = ArrayUtils.EMPTY_INTS
            this.keysAndValues = ArrayUtils.EMPTY_OBJECTS
        } else {
            this.hashes = IntArray(capacity)
            this.keysAndValues = arrayOfNulls<kotlin.Any>(capacity shl 1)
        }

        this.count = 0
    }

    /**
     * Copies the given map's entries through putAll; a null map gives an empty one.
     */
    constructor(map: ArrayMap<K, V>?) : this() {
        if (map != null) {
            this.putAll(map)
        }
    }
    fun containsKey(key: K): Boolean {
        return this.indexOfKey(key) >= 0
    }
    fun containsValue(value: V): kotlin.Boolean {
        return indexOfValue(value) >= 0
    }
    operator fun get(key: K): V? {
        val index = indexOfKey(key)
        // The value of entry i lives at slot 2*i+1, e.g. entry 2 at slot 5.
        return if (index >= 0) keysAndValues[(index shl 1) + 1] as V else null
    }
    fun getOrDefault(key: K, defaultValue: V): V {
        val index = indexOfKey(key)
        return if (index >= 0) keysAndValues[(index shl 1) + 1] as V else defaultValue
    }

    /**
     * Only grows: copyOf keeps existing entries and pads with zeros and nulls, so a smaller
     * minimumCapacity leaves the arrays untouched.
     */
    fun ensureCapacity(minimumCapacity: Int) {
        val origSize = count
        val oldHashes = hashes
        if (oldHashes.size < minimumCapacity) {
            hashes = oldHashes.copyOf(minimumCapacity)
            keysAndValues = keysAndValues.copyOf(minimumCapacity shl 1)
        }

        if (count != origSize) {
            throw ConcurrentModificationException()
        }
    }

    fun size(): Int {
        return count
    }

    fun isEmpty(): Boolean {
        return count <= 0
    }

    fun getSize(): Int {
        return size()
    }

    /**
     * Null keys are searched under hash 0, the same hash put stores for them.
     */
    fun indexOfKey(key: Any?): Int {
        return if (key == null) this.indexOfNull() else this.indexOf(key, key.hashCode())
    }

    /**
     * Returns the entry index of key, or a negative value whose bitwise complement is where the
     * key would be inserted.
     */
    fun indexOf(key: Any, hash: Int): Int {
        val size = this.count
        if (size == 0) {
            return -1
        } else {
            val index = ArrayUtils.binarySearch(this.hashes, size, hash)
            if (index < 0) {
                return index
            } else if (key == this.keysAndValues[index shl 1]) {
                return index
            } else {
                // binarySearch may land on any of several entries sharing this hash, so the search
                // scans outward both ways until the hash changes.
                var end = index + 1
                while (end < size && this.hashes[end] == hash) {
                    if (key == this.keysAndValues[end shl 1]) {
                        return end
                    }
                    ++end
                }

                var back = index - 1
                while (back >= 0 && this.hashes[back] == hash) {
                    if (key == this.keysAndValues[back shl 1]) {
                        return back
                    }
                    --back
                }

                // On a miss, end is just past the run of equal hashes, so inserting there keeps
                // hashes sorted; an end of 3 returns -4.
                return end.inv()
            }
        }
    }

    /**
     * Runs the same search as indexOf, using hash 0 and matching a null key slot.
     */
    fun indexOfNull(): Int {
        val size = this.count
        if (size == 0) {
            return -1
        } else {
            val index = ArrayUtils.binarySearch(this.hashes, size, 0)
            if (index < 0) {
                return index
            } else if (null == this.keysAndValues[index shl 1]) {
                return index
            } else {
                var end = index + 1
                while (end < size && this.hashes[end] == 0) {
                    if (null == this.keysAndValues[end shl 1]) {
                        return end
                    }
                    ++end
                }

                var back = index - 1
                while (back >= 0 && this.hashes[back] == 0) {
                    if (null == this.keysAndValues[back shl 1]) {
                        return back
                    }
                    --back
                }

                return end.inv()
            }
        }
    }

    /**
     * Scans only the odd value slots, in order, and halves the slot to get an entry index, so slot
     * 5 gives 2. A null value matches the first stored null.
     */
    fun indexOfValue(value: V): Int {
        val size = this.count
        val end = size shl 1
        val array = this.keysAndValues
        var i: Int
        if (value == null) {
            i = 1

            while (i < end) {
                if (array[i] == null) {
                    return i shr 1
                }

                i += 2
            }
        } else {
            i = 1

            while (i < end) {
                if (value == array[i]) {
                    return i shr 1
                }

                i += 2
            }
        }

        return -1
    }

    /**
     * index must be in 0 until size(); slots past count are spare capacity.
     */
    fun keyAt(index: Int): K {
        return keysAndValues[index shl 1] as K
    }

    fun valueAt(index: Int): V {
        return keysAndValues[(index shl 1) + 1] as V
    }

    /**
     * Returns the previous value when the key exists, or null after inserting a new entry.
     */
    fun put(key: K, value: V): V? {
        val origSize = this.count
        var hash: Int
        var index: Int
        if (key == null) {
            hash = 0
            index = this.indexOfNull()
        } else {
            hash = key.hashCode()
            index = this.indexOf(key, hash)
        }

        if (index >= 0) {
            // When the key is found, only the value slot is overwritten and the old value is
            // handed back.
            index = (index shl 1) + 1
            val old = this.keysAndValues[index]
            this.keysAndValues[index] = value
            return old as V
        } else {
            val insertIndex = index.inv()
            if (origSize >= this.hashes.size) {
                // Growth goes from empty to 4, sizes 4 to 7 go to 8, then 1.5 times, so 8 becomes
                // 12 and 12 becomes 18.
                val newSize = if (origSize >= 8) origSize + (origSize shr 1) else if (origSize >= 4) 8 else 4
                this.hashes = this.hashes.copyOf(newSize)
                keysAndValues = keysAndValues.copyOf(newSize shl 1)
                if (origSize != this.count) {
                    throw ConcurrentModificationException()
                }
            }

            if (insertIndex < origSize) {
                // Shifts entries from insertIndex onward one place right to open a gap; the pair
                // array moves by two slots per entry.
                this.hashes.copyInto(this.hashes, insertIndex + 1, insertIndex, origSize)
                this.keysAndValues.copyInto(
                    this.keysAndValues,
                    insertIndex + 1 shl 1,
                    insertIndex shl 1,
                    this.count shl 1
                )
            }

            val size = this.count
            // Rechecks that nothing changed count while the arrays were being copied, before the
            // new entry is written.
            if (origSize != size || insertIndex >= this.hashes.size) {
                throw ConcurrentModificationException()
            }
            this.hashes[insertIndex] = hash
            this.keysAndValues[insertIndex shl 1] = key
            this.keysAndValues[(insertIndex shl 1) + 1] = value
            this.count = size + 1
            return null
        }
    }

    /**
     * Swaps in the shared empty arrays, so the next put allocates afresh at capacity 4.
     */
    fun clear() {
        if (this.count > 0) {
            this.hashes = ArrayUtils.EMPTY_INTS
            this.keysAndValues = ArrayUtils.EMPTY_OBJECTS
            this.count = 0
        }
        if (this.count > 0) {
            throw ConcurrentModificationException()
        }
    }

    /**
     * Writes by position without checking the key or count, and returns what was there.
     */
    fun setValueAt(index: Int, value: V): V {
        val valueIndex = (index shl 1) + 1
        val old = this.keysAndValues[valueIndex]
        this.keysAndValues[valueIndex] = value
        return old as V
    }

    fun replace(key: K, value: V): V? {
        val index = this.indexOfKey(key)
        return if (index >= 0) {
            this.setValueAt(index, value)
        } else null
    }

    fun replaceIfEqual(key: K, oldValue: V, newValue: V): Boolean {
        val index = this.indexOfKey(key)
        // Matches the old value by identity (===), not by equals as removeIfEqual does.
        return if (index >= 0 && this.valueAt(index) === oldValue) {
            this.setValueAt(index, newValue)
            true
        } else {
            false
        }
    }

    fun putAll(array: ArrayMap<out K, out V>) {
        val arraySize = array.count
        // Reserves room for the case where the two maps share no keys.
        ensureCapacity(count + arraySize)
        // An empty map copies the source arrays straight over, because they are already sorted by
        // hash. Otherwise each entry goes through put, so duplicate keys overwrite and the order
        // is kept.
        if (this.count == 0) {
            if (arraySize <= 0) {
                return
            } else {
                array.hashes.copyInto(
                    this.hashes,
                    0,
                    0,
                    arraySize
                )
                array.keysAndValues.copyInto(
                    this.keysAndValues,
                    0,
                    0,
                    arraySize shl 1
                )
                this.count = arraySize
            }
        } else {
            for (i in 0..<arraySize) {
                this.put(array.keyAt(i), array.valueAt(i))
            }
        }
    }

    fun putIfAbsent(key: K, value: V): V? {
        val old = this.get(key)
        // A key mapped to null counts as absent, so its value gets overwritten.
        return old ?: this.put(key, value)
    }

    fun removeAt(index: Int): V? {
        val oldArray = this.keysAndValues
        // Reads the value before any shifting, because its slot is overwritten below.
        val old: Any? = oldArray[(index shl 1) + 1]
        val origSize = this.count
        // Removing the only entry releases the arrays through clear.
        if (origSize <= 1) {
            this.clear()
        } else {
            val newSize = origSize - 1
            val oldHashes = this.hashes
            val capacity = oldHashes.size
            // For example, capacity 30 with 9 entries reallocates to 13 (9 + 9/2), and capacity 12
            // with 3 entries reallocates to 8.
            if (capacity > 8 && origSize < capacity / 3) {
                // Shrink the storage when it is mostly unused.
                val allocSize = if (origSize > 8) origSize + (origSize shr 1) else 8
                val nhashes = IntArray(allocSize)
                val narray = arrayOfNulls<kotlin.Any>(allocSize shl 1)
                this.hashes = nhashes
                this.keysAndValues = narray

                // Copies the entries before index, then the ones after it moved one place left,
                // into the new arrays.
                if (index > 0) {
                    oldHashes.copyInto(
                        nhashes,
                        0,
                        0,
                        index
                    )
                    oldArray.copyInto(
                        narray,
                        0,
                        0,
                        index shl 1
                    )
                }

                if (index < newSize) {
                    oldHashes.copyInto(
                        nhashes,
                        index,
                        index + 1,
                        origSize
                    )
                    oldArray.copyInto(
                        narray,
                        index shl 1,
                        index + 1 shl 1,
                        origSize shl 1
                    )
                }
            } else {
                // Closes the gap in place by moving later entries one place left.
                if (index < newSize) {
                    oldHashes.copyInto(
                        oldHashes,
                        index,
                        index + 1,
                        origSize
                    )
                    this.keysAndValues.copyInto(
                        this.keysAndValues,
                        index shl 1,
                        index + 1 shl 1,
                        origSize shl 1
                    )
                }

                // Clears the vacated last pair so the array no longer holds the removed key and
                // value.
                this.keysAndValues[newSize shl 1] = null
                this.keysAndValues[(newSize shl 1) + 1] = null
            }

            if (origSize != this.count) {
                throw ConcurrentModificationException()
            }

            this.count = newSize
        }

        return old as V?
    }

    fun removeIfEqual(key: K, value: V): Boolean {
        val index = this.indexOfKey(key)
        // Compares values with ==, so equal but distinct objects match.
        return if (index >= 0 && value == this.valueAt(index)) {
            this.removeAt(index)
            true
        } else {
            false
        }
    }

    fun remove(key: K): V? {
        val index = this.indexOfKey(key)
        return if (index >= 0) {
            this.removeAt(index)
        } else null
    }

    /**
     * Sets count directly; the arrays are neither resized nor cleared.
     */
    fun setSize(size: Int) {
        this.count = size
    }

    /**
     * Sums, over live entries, each value's hash xor its stored key hash. Addition makes the
     * result independent of entry order, and a null value contributes just the key hash.
     */
    override fun hashCode(): Int {
        val hashes = this.hashes
        val array = this.keysAndValues
        val size = this.count
        var i = 0
        var j = 1

        var hashCode = 0
        while (i < size) {
            val value = array[j]
            val code = hashes[i]
            hashCode += (value?.hashCode() ?: 0) xor code
            ++i
            j += 2
        }

        return hashCode
    }

    /**
     * Equal when other is an ArrayMap or Map of the same size and every key here maps there to an
     * equal value. A null value here also needs the key to be present there. A
     * NullPointerException or ClassCastException from the other map's lookups yields false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else {
            try {
                if (other is ArrayMap<*, *>) {
                    val otherMap = other as ArrayMap<K, V>
                    if (this.size() != otherMap.size()) {
                        return false
                    } else {
                        var i = 0

                        while (i < this.count) {
                            val key = this.keyAt(i)
                            val mine = this.valueAt(i)
                            val otherValue: Any? = otherMap[key]
                            if (mine == null) {
                                if (otherValue != null || !otherMap.containsKey(key)) {
                                    return false
                                }
                            } else if (mine != otherValue) {
                                return false
                            }

                            ++i
                        }

                        return true
                    }
                }

                if (other is Map<*, *>) {
                    val isize = this.size()
                    if (isize != other.size) {
                        return false
                    }

                    for (i in 0..<isize) {
                        val key = this.keyAt(i)
                        val mine = this.valueAt(i)
                        val otherValue = other[key]
                        if (mine == null) {
                            if (otherValue != null || !other.containsKey(key)) {
                                return false
                            }
                        } else if (mine != otherValue) {
                            return false
                        }
                    }

                    return true
                }
            } catch (_: NullPointerException) {
            } catch (_: ClassCastException) {
            }

            return false
        }
    }

    /**
     * An empty map gives a fixed decoded string. Otherwise entries are written as key=value inside
     * braces, separated by a decoded separator, and a key or value that is this map itself is
     * replaced by a decoded label so printing does not recurse.
     */
    override fun toString(): String {
        if (this.isEmpty()) {
            return StringDecoder.decode(21771)
        } else {
            val buffer = StringBuilder(this.count * 28)
            buffer.append('{')

            for (i in 0..<this.count) {
                if (i > 0) {
                    buffer.append(StringDecoder.decode(21772))
                }

                val key = this.keyAt(i)
                val selfLabel = StringDecoder.decode(21773)
                if (key !== this) {
                    buffer.append(key)
                } else {
                    buffer.append(selfLabel)
                }

                buffer.append('=')
                val value = this.valueAt(i)
                if (value !== this) {
                    buffer.append(value)
                } else {
                    buffer.append(selfLabel)
                }
            }

            buffer.append('}')
            return buffer.toString()
        }
    }

    companion object {
        /**
         * Runs once when ArrayMap is initialized, before any instance exists, and registers the
         * class with StringDecoder under 382.
         */
        init {
            StringDecoder.register(ArrayMap::class.java, 382)
        }
    }
}
