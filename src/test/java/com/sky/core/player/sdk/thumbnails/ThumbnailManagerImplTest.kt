/*
 * Serves a blank 200x100 PNG from a local HTTP server that logs each requested path, parses an
 * inline DASH manifest whose thumbnail segments resolve to that server, and hands the resulting
 * sheet to ThumbnailManagerImpl. The test then asks for bitmaps at positions in a 20 s stream and
 * checks both the tile size and which sheet files were fetched, so the request log shows when a
 * sheet is downloaded and when it is reused.
 */
package com.sky.core.player.sdk.thumbnails

import android.graphics.Bitmap
import android.net.Uri
import android.util.LruCache
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.dash.manifest.Representation
import com.comcast.helio.subscription.ThumbnailSheet
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Collections
import javax.imageio.ImageIO

/**
 * A seek position's thumbnail is cut from the DASH thumbnail sheet that covers it: the sheet is
 * fetched from the stream's server once and the position's tile cropped from it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ThumbnailManagerImplTest {

    // Two 10 s sheets of 2x2 tiles, 200x100 pixels: one tile per 2.5 s.
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Port 0 lets the system pick a free port; base reads the bound port back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        val sheet = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()
        // Every path gets the same PNG bytes. requests is a synchronized list because the handler
        // runs on the server's thread, not the test's.
        createContext("/") { exchange ->
            requests += exchange.requestURI.path
            exchange.sendResponseHeaders(200, sheet.size.toLong())
            exchange.responseBody.use { it.write(sheet) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}/"

    private val manager = ThumbnailManagerImpl(ThumbnailConfiguration(), false, OkHttpClient(), null, LruCache<String, Bitmap>(4))

    @After
    fun stop() {
        manager.release()
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0)
    }

    private fun sheet(): ThumbnailSheet {
        // ${'$'} puts a literal dollar sign in the raw string, so the template reads
        // sheet_$Number$.png. With startNumber 1 and 10 s segments, segment n covers (n−1)×10 s to
        // n×10 s.
        val mpd = """
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT20S" minBufferTime="PT2S">
              <Period id="0" start="PT0S" duration="PT20S">
                <AdaptationSet id="1" contentType="image" mimeType="image/png">
                  <SegmentTemplate media="sheet_${'$'}Number${'$'}.png" duration="10" timescale="1" startNumber="1"/>
                  <Representation id="thumbs" bandwidth="1000" width="200" height="100">
                    <EssentialProperty schemeIdUri="http://dashif.org/thumbnail_tile" value="2x2"/>
                  </Representation>
                </AdaptationSet>
              </Period>
            </MPD>
        """.trimIndent()
        // The manifest URI lies under base, so segment URLs resolve to the local server.
        val manifest = DashManifestParser().parse(Uri.parse(base + "stream.mpd"), mpd.byteInputStream())
        // A SegmentTemplate yields a multi-segment representation, hence the cast.
        val representation = manifest.getPeriod(0).adaptationSets[0].representations[0] as Representation.MultiSegmentRepresentation
        return ThumbnailSheet(representation, 200, 100, 1000, 2, 2)
    }

    @Test
    fun `a position's tile is cut from the sheet that covers it`() = runBlocking {
        assertNull(manager.loadBitmap(7_500L, 20_000L)) // no sheet known yet
        manager.onThumbnailData(sheet())

        // 7500 ms falls in sheet 1, which covers 0 to 10 s, and one tile of a 2x2 grid on a
        // 200x100 sheet is 100x50.
        val tile = manager.loadBitmap(7_500L, 20_000L)!!
        assertEquals(100 to 50, tile.width to tile.height)
        assertEquals(listOf("/sheet_1.png"), requests)

        // Another position in the same sheet is cut from the fetched sheet.
        manager.loadBitmap(2_000L, 20_000L)!!
        assertEquals(listOf("/sheet_1.png"), requests)

        // A later position takes the next sheet.
        manager.loadBitmap(12_500L, 20_000L)!!
        // 12500 ms is past 10 s, so the second segment, sheet_2.png, is fetched.
        assertEquals(listOf("/sheet_1.png", "/sheet_2.png"), requests)
    }
}
