/*
 * Shares empty int and object arrays and provides the hash search that ArrayMap uses.
 */
package collections

object ArrayUtils {
    @JvmField
    val EMPTY_INTS: IntArray = IntArray(0)
    @JvmField
    val EMPTY_OBJECTS: Array<kotlin.Any?> = arrayOfNulls<kotlin.Any>(0)

    /**
     * Searches the first size ints, which must be ascending, and returns a match or the complement
     * of the insertion point. Searching for 6 in [2, 5, 9] gives -3.
     */
    fun binarySearch(array: IntArray, size: Int, value: Int): Int {
        var lo = 0
        var hi = size - 1

        while (lo <= hi) {
            // (lo + hi) ushr 1 stays non-negative even if the sum overflows Int.
            val mid = lo + hi ushr 1
            val midVal = array[mid]

            if (midVal < value) {
                lo = mid + 1
            } else {
                if (midVal <= value) {
                    return mid
                }

                hi = mid - 1
            }
        }

        return lo.inv()
    }
}
