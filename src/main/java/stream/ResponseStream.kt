/*
 * Adapts an InputStream to Stream so that body, readText and isEmpty read straight through it, and
 * every read, count and close goes to the wrapped stream; fromChannel wraps a Ktor channel.
 */
package stream

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.io.InputStream

/**
 * The body of a Ktor response as a [Stream].
 */
class ResponseStream(private val input: InputStream) : Stream() {

    override fun read(): Int = input.read()

    override fun read(b: ByteArray, off: Int, len: Int): Int = input.read(b, off, len)

    override fun available(): Int = input.available()

    override fun close() = input.close()

    companion object {
        fun fromChannel(channel: ByteReadChannel): ResponseStream = ResponseStream(channel.toInputStream())
    }
}
