/*
 * Sends the JSON encoder's text into a kotlinx-io Sink. writeQuoted copies the unescaped runs of a
 * string in bulk and writes an escape sequence between them.
 */
@file:Suppress("OPT_IN_USAGE_ERROR")

package json.io

import kotlinx.io.Sink
import kotlinx.io.writeCodePointValue
import kotlinx.io.writeString
import kotlinx.serialization.json.internal.InternalJsonWriter

/**
 * Writes the JSON encoder's output to a kotlinx-io [Sink] as UTF-8. Quoted strings are escaped as
 * JSON requires: the quote, the backslash and the control characters.
 */
internal class JsonToIoStreamWriter(private val sink: Sink) : InternalJsonWriter {

    /**
     * A long is written as its decimal text.
     */
    override fun writeLong(value: Long) {
        write(value.toString())
    }

    override fun writeChar(char: Char) {
        sink.writeCodePointValue(char.code)
    }

    override fun write(text: String) {
        sink.writeString(text)
    }

    override fun writeQuoted(text: String) {
        sink.writeCodePointValue('"'.code)
        var lastPos = 0
        for (i in text.indices) {
            val c = text[i]
            // Only these characters need an escape; every other character stays in the current
            // run.
            val escape = when {
                c == '"' -> "\\\""
                c == '\\' -> "\\\\"
                c == '\n' -> "\\n"
                c == '\r' -> "\\r"
                c == '\t' -> "\\t"
                c == '\b' -> "\\b"
                c == '\u000C' -> "\\f"
                c.code < 0x20 -> "\\u" + c.code.toString(16).padStart(4, '0')
                else -> null
            }
            // For the text a"b, at i=1 this writes a, then the escape, and lastPos becomes 2.
            if (escape != null) {
                sink.writeString(text, lastPos, i)
                sink.writeString(escape)
                lastPos = i + 1
            }
        }
        // Writes the tail after the last escape, or the whole text when nothing needed escaping.
        sink.writeString(text, lastPos, text.length)
        sink.writeCodePointValue('"'.code)
    }

    /**
     * Does nothing, so this writer neither flushes nor closes the sink.
     */
    override fun release() {
    }
}
