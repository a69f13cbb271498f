package networkcontent

import okhttp3.MediaType
import stream.Stream
import java.io.InputStream

/**
 * The body of an OkHttp response as a [Stream], with its content type. [empty] stands for a
 * response without a body (204).
 */
class ResponseContent(val contentType: MediaType?, private val input: InputStream) : Stream() {

    override fun read(): Int = input.read()

    override fun read(b: ByteArray, off: Int, len: Int): Int = input.read(b, off, len)

    override fun available(): Int = input.available()

    override fun close() = input.close()

    /**
     * Closes the underlying body stream once the task has read it.
     */
    fun release() = input.close()

    companion object {
        fun empty(): ResponseContent = ResponseContent(null, InputStream.nullInputStream())
    }
}
