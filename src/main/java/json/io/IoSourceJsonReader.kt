@file:Suppress("OPT_IN_USAGE_ERROR")

package json.io

import kotlinx.io.Source
import kotlinx.io.readCodePointValue
import kotlinx.serialization.json.internal.InternalJsonReader

/**
 * Reads JSON text from a kotlinx-io [Source] as UTF-8, handing the JSON decoder its characters.
 * A code point above the basic plane becomes a surrogate pair; when only one char is left in the
 * buffer, the low surrogate waits for the next read.
 */
internal class IoSourceJsonReader(private val source: Source) : InternalJsonReader {
    private var pendingLowSurrogate: Char? = null

    override fun read(buffer: CharArray, bufferOffset: Int, count: Int): Int {
        var i = 0
        val pending = pendingLowSurrogate
        if (pending != null && count > 0) {
            buffer[bufferOffset] = pending
            pendingLowSurrogate = null
            i++
        }
        while (i < count && !source.exhausted()) {
            val codePoint = source.readCodePointValue()
            if (codePoint <= 0xFFFF) {
                buffer[bufferOffset + i] = codePoint.toChar()
                i++
            } else {
                val upper = (((codePoint - 0x10000) shr 10) + 0xD800).toChar()
                val lower = (((codePoint - 0x10000) and 0x3FF) + 0xDC00).toChar()
                buffer[bufferOffset + i] = upper
                i++
                if (i < count) {
                    buffer[bufferOffset + i] = lower
                    i++
                } else {
                    pendingLowSurrogate = lower
                }
            }
        }
        return if (i > 0) i else -1
    }
}
