/*
 * Serves a fixed ad document from the JDK HttpServer on a free loopback port and records the path
 * of every request. The constructor registers one catch-all handler, starts the server, and only
 * then sets base from the bound port. vmap() builds each answer from base, so its tracking and
 * media URLs point back at this server. Tests call close() to release the port.
 */
package com.sky.core.player.sdk.addon.freewheel

import com.sun.net.httpserver.HttpServer
import strings.StringDecoder
import java.net.InetSocketAddress
import java.util.Collections

/**
 * A plain FreeWheel ad server on 127.0.0.1 for tests: /ads answers a VMAP with one mid-roll break
 * holding one 15 s VAST ad and its tracking URLs (on this server); every request path is recorded.
 */
class FreewheelAdServer : AutoCloseable {
    /**
     * Port 0 lets the system pick a free port, so separate servers never clash.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Synchronized because the handler adds from server threads while the test reads; tests copy
     * it with toList() before comparing.
     */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    var adStatus = 200
    /**
     * Assigned after start(), because the port is known only once the server is bound.
     */
    val base: String

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // The path is recorded before answering, so even a request that gets an error status
            // is counted.
            requests.add(path)
            val isAds = path.startsWith("/ads")
            val body = if (isAds) vmap().toByteArray() else ByteArray(0)
            // A length of -1 tells HttpExchange there is no body; adStatus applies only to /ads,
            // and every other path gets 200.
            exchange.sendResponseHeaders(if (isAds) adStatus else 200, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    override fun close() = server.stop(0)

    private fun d(n: Int) = StringDecoder.decode(n)
    private val sep = cl.i_2.a(9289)

    private fun event(tag: Int, type: Int, url: String) = "<${d(tag)} ${d(5568)}=\"${d(type)}\">$url</${d(tag)}>"

    /**
     * The break offset 00:01:30 becomes the 90_000 ms start the add-on test expects; the ad has no
     * third-quartile or error URL.
     */
    fun vmap() = """
        <${d(5558)}>
          <${d(5562)} ${d(5563)}="${d(5565)}" ${d(5492)}="${d(5494)}" ${d(5511)}="mid-1" ${d(5514)}="00${sep}01${sep}30">
            <${d(5515)} ${d(5516)}="1" ${d(5517)}="true"><${d(5519)}><${d(5520)}>
              <${d(5521)} ${d(5572)}="a1" ${d(5573)}="1"><${d(5574)}>
                <${d(5575)}>FreeWheel</${d(5575)}>
                <${d(5576)}>Ad a1</${d(5576)}>
                <${d(5578)}>$base/track/impression</${d(5578)}>
                <${d(5579)}><${d(5580)} ${d(5499)}="creative-a1" ${d(5500)}="creative-ad-a1">
                  <${d(5501)}>
                    <${d(5502)}>00${sep}00${sep}15</${d(5502)}>
                    <${d(5504)}>
                      ${event(5505, 36000, "$base/track/q1")}
                      ${event(5505, 36012, "$base/track/mid")}
                      ${event(5505, 36009, "$base/track/complete")}
                    </${d(5504)}>
                    <${d(5507)}><${d(5508)} ${d(5529)}="video/mp4">$base/a1.mp4</${d(5508)}></${d(5507)}>
                  </${d(5501)}>
                </${d(5580)}></${d(5579)}>
              </${d(5574)}></${d(5521)}>
            </${d(5520)}></${d(5519)}></${d(5515)}>
            <${d(5522)}>${event(5523, 36001, "$base/track/break-start")}</${d(5522)}>
          </${d(5562)}>
        </${d(5558)}>
    """
}
