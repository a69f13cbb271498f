/*
 * Stores an immutable, Serializable pair of integer coordinates and compares points by value, with
 * equals and hashCode both built from x and y.
 */
package listeners

import strings.StringDecoder
import java.io.Serializable

class IntPoint(
    private val x: Int, private val y: Int
) : Serializable {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is IntPoint) return false

        val point = o

        if (x != point.x) return false
        return y == point.y
    }

    override fun hashCode(): Int {
        var result = x.hashCode()
        // Combines the fields as 31*x + y, so (1, 2) hashes to 33.
        result = 31 * result + y.hashCode()
        return result
    }

    override fun toString(): kotlin.String {
        return (StringDecoder.decode(20389) + x + StringDecoder.decode(20390)) + y + ')'
    }

    companion object {
        /**
         * Shared (-1, -1) point that getInvalid returns, so every call gets the same instance.
         */
        private val INVALID = IntPoint(-1, -1)

        fun getInvalid(): IntPoint {
            return INVALID
        }
    }
}
