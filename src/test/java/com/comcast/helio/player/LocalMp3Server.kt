/*
 * Serves a generated constant-bitrate MP3 over HTTP on a loopback port until it is closed.
 */
package com.comcast.helio.player

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress

/** Serves [frames] frames of constant-bitrate MPEG-1 Layer III (417 bytes each, 128 kbit/s, 44.1 kHz: 40 a second) on 127.0.0.1. */
class LocalMp3Server(frames: Int) : Closeable {
    /**
     * One 417-byte block per frame. Only each block's first four bytes are set; the rest stay
     * zero.
     */
    private val mp3: ByteArray = ByteArray(frames * 417).also { bytes ->
        for (frame in 0 until frames) {
            val at = frame * 417
            bytes[at] = 0xFF.toByte(); bytes[at + 1] = 0xFB.toByte(); bytes[at + 2] = 0x90.toByte(); bytes[at + 3] = 0x00
        }
    }

    /**
     * Port 0 lets the system choose a free port, which the url property reads back.
     */
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/clip.mp3") { exchange ->
            exchange.responseHeaders.add("Content-Type", "audio/mpeg")
            // The content length is fixed at the buffer size.
            exchange.sendResponseHeaders(200, mp3.size.toLong())
            exchange.responseBody.use { it.write(mp3) }
        }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/clip.mp3"

    /**
     * Stops at once, without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}
