package stream

import java.io.InputStream

/**
 * A response body as the network layer hands it to a [com.sky.core.player.sdk.addon.networkLayer.RequestSender.StreamTask]:
 * an input stream that can also be read whole as text. The body can be read once; [body] keeps
 * the text for later reads.
 */
abstract class Stream : InputStream() {

    /**
     * The whole body as UTF-8 text, read on first use.
     */
    val body: String by lazy { readText() }

    fun readText(): String = bufferedReader(Charsets.UTF_8).readText()

    /**
     * True when the body has no text (the server answered with no content); reads the body, which
     * [body] then keeps.
     */
    fun isEmpty(): Boolean = body.isEmpty()
}
