/*
 * Runs an in-process HTTP server that builds every response when it is requested: manifests and
 * playlists as text, and fMP4 init segments and media fragments as bytes assembled from box
 * helpers. serve records each path, routes it by its shape to a builder, and answers 404 for
 * anything it does not recognise. All builders share TIMESCALE, SEGMENT_DURATION and segments, so
 * the durations a manifest announces match the timestamps written into the fragments. The server
 * starts during construction and runs until close.
 */
package com.comcast.helio

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataOutputStream
import java.net.InetSocketAddress

/**
 * Serves a short AAC audio stream, made here as fragmented MP4, on 127.0.0.1 as DASH, HLS and
 * SmoothStreaming, in two languages (eng, deu): [segments] segments of 86 AAC frames (2 s) each.
 * The sample bytes are placeholders: the stream is for the players' loading, timing and track
 * handling, not for decoding.
 */
class LocalStreamServer(private val segments: Int = 3) : Closeable {

    /**
     * Order matters: languageOf falls back to the first entry, so a path that names neither
     * language is served eng.
     */
    val languages = listOf("eng", "deu")

    /**
     * Port 0 lets the system pick a free port, which base reads back. The server is already
     * listening when the constructor returns.
     */
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange -> serve(exchange) }
        start()
    }

    private val base: String get() = "http://127.0.0.1:${server.address.port}"

    /**
     * Relative URIs in each manifest resolve against these paths. For DASH, eng/init.mp4 becomes
     * /dash/eng/init.mp4; the playlist's seg-1.m4s becomes /hls/eng/seg-1.m4s.
     */
    val dashUrl: String get() = "$base/dash/manifest.mpd"
    val hlsUrl: String get() = "$base/hls/eng/playlist.m3u8"
    val ssUrl: String get() = "$base/ss/clip.ism/Manifest"

    /**
     * A DASH stream of two periods (eng audio), each [segments] segments long, under /multi/p0/
     * and /multi/p1/.
     */
    val multiPeriodDashUrl: String get() = "$base/multi/manifest.mpd"

    /** A live DASH stream (eng audio) that started a minute before the server, with a 30 s window. */
    val liveDashUrl: String get() = "$base/live/manifest.mpd"

    /** An ad at [name] under /ads/: the DASH stream again. */
    fun adUrl(name: String): String = "$base/ads/$name"

    /**
     * Declared after the server, so its value is taken once the server is up. Every live manifest
     * reuses it, so availabilityStartTime stays the same across reloads while the UTCTiming value
     * follows the clock.
     */
    val liveStartMs = System.currentTimeMillis() - 60_000

    /** Paths asked for so far, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    override fun close() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        // The path is recorded before routing, so requests that end in 404 are listed too. The
        // server's thread appends while tests read the list, hence the synchronized list.
        requests += path
        // Branches are tried in order. init.mp4 and .m4s come before the /ads/ prefix, so an ad's
        // segments are served as fragments and only its other paths get the DASH manifest.
        val body: ByteArray? = when {
            path == "/dash/manifest.mpd" -> dashManifest().toByteArray()
            path == "/live/manifest.mpd" -> liveDashManifest().toByteArray()
            path == "/multi/manifest.mpd" -> multiPeriodDashManifest().toByteArray()
            path == "/ss/clip.ism/Manifest" -> ssManifest().toByteArray()
            path.startsWith("/ss/clip.ism/QualityLevels(") -> fragment(ssFragmentIndex(path), languageOf(path))
            path.endsWith("/playlist.m3u8") -> hlsPlaylist().toByteArray()
            path.endsWith("/init.mp4") -> initSegment(languageOf(path))
            // seg-N counts from 1, as the manifests' startNumber does, so seg-3.m4s gives fragment
            // index 2.
            path.endsWith(".m4s") -> fragment(path.substringAfterLast("seg-").removeSuffix(".m4s").toInt() - 1, languageOf(path))
            path.startsWith("/ads/") -> dashManifest().toByteArray() // an ad: the same stream as DASH
            else -> null
        }
        if (body == null) {
            // A length of -1 tells the server there is no body; 200 with the exact size sends a
            // fixed-length response.
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        exchange.close()
    }

    /**
     * Takes the first language whose code appears anywhere in the path, defaulting to eng; for
     * example, /dash/deu/seg-1.m4s gives deu.
     */
    private fun languageOf(path: String) = languages.firstOrNull { path.contains(it) } ?: languages[0]

    /**
     * Reads the start time between = and ) and divides it by the segment duration:
     * Fragments(audio_deu=176128) gives 176128 / 88064 = 2. Every chunk lasts SEGMENT_DURATION, so
     * each requested start time is a whole multiple of it.
     */
    private fun ssFragmentIndex(path: String): Int =
        (path.substringAfter("=").substringBefore(")").toLong() / SEGMENT_DURATION).toInt()

    /**
     * Builds one adaptation set per language. ${'$'} keeps Kotlin from reading $Number$ as a
     * string template.
     */
    private fun dashManifest(): String {
        val sets = languages.joinToString("") { lang ->
            """<AdaptationSet mimeType="audio/mp4" lang="$lang" segmentAlignment="true">
  <Representation id="audio-$lang" codecs="mp4a.40.2" bandwidth="64000" audioSamplingRate="44100">
    <SegmentTemplate timescale="$TIMESCALE" duration="$SEGMENT_DURATION" startNumber="1" initialization="$lang/init.mp4" media="$lang/seg-${'$'}Number${'$'}.m4s"/>
  </Representation>
</AdaptationSet>
"""
        }
        // The stream is static, and its duration is derived from segments: 3 segments give 264192
        // / 44100, written as 5.991 s.
        return """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" profiles="urn:mpeg:dash:profile:isoff-live:2011" minBufferTime="PT2S" mediaPresentationDuration="PT${durationSeconds()}S">
<Period id="0" start="PT0S">
$sets</Period>
</MPD>
"""
    }

    private fun multiPeriodDashManifest(): String {
        // Each period lasts segments × SEGMENT_DURATION ticks, and the second period starts where
        // the first ends. Locale.ROOT keeps the decimal separator a dot whatever the default
        // locale is, as the ISO durations need.
        val periodSeconds = "%.3f".format(java.util.Locale.ROOT, SEGMENT_DURATION.toDouble() * segments / TIMESCALE)
        // Both periods use the same template under p0/ or p1/. In each period the segments start
        // again at seg-1, and their tfdt times start again at 0, since fragment knows only the
        // index.
        val periods = (0..1).joinToString("") { p ->
            """<Period id="p$p" start="PT${if (p == 0) "0" else periodSeconds}S" duration="PT${periodSeconds}S">
<AdaptationSet mimeType="audio/mp4" lang="eng" segmentAlignment="true">
  <Representation id="audio-eng" codecs="mp4a.40.2" bandwidth="64000" audioSamplingRate="44100">
    <SegmentTemplate timescale="$TIMESCALE" duration="$SEGMENT_DURATION" startNumber="1" initialization="p$p/eng/init.mp4" media="p$p/eng/seg-${'$'}Number${'$'}.m4s"/>
  </Representation>
</AdaptationSet>
</Period>
"""
        }
        val total = "%.3f".format(java.util.Locale.ROOT, SEGMENT_DURATION.toDouble() * segments * 2 / TIMESCALE)
        return """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" profiles="urn:mpeg:dash:profile:isoff-live:2011" minBufferTime="PT2S" mediaPresentationDuration="PT${total}S">
$periods</MPD>
"""
    }

    private fun isoTime(ms: Long) = java.time.Instant.ofEpochMilli(ms).toString()

    /** Segments of any number are served, so the live edge never runs out. */
    private fun liveDashManifest(): String = """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="dynamic" profiles="urn:mpeg:dash:profile:isoff-live:2011" minBufferTime="PT2S" availabilityStartTime="${isoTime(liveStartMs)}" publishTime="${isoTime(liveStartMs)}" timeShiftBufferDepth="PT30S" suggestedPresentationDelay="PT6S">
<UTCTiming schemeIdUri="urn:mpeg:dash:utc:direct:2014" value="${isoTime(System.currentTimeMillis())}"/>
<Period id="0" start="PT0S">
<AdaptationSet mimeType="audio/mp4" lang="eng" segmentAlignment="true">
  <Representation id="audio-eng" codecs="mp4a.40.2" bandwidth="64000" audioSamplingRate="44100">
    <SegmentTemplate timescale="$TIMESCALE" duration="$SEGMENT_DURATION" startNumber="1" initialization="eng/init.mp4" media="eng/seg-${'$'}Number${'$'}.m4s"/>
  </Representation>
</AdaptationSet>
</Period>
</MPD>
"""

    /**
     * One playlist serves both languages: its URIs are relative, so the folder in the requested
     * path decides which language's init segment and media segments are fetched.
     */
    private fun hlsPlaylist(): String = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n")
        append("#EXT-X-MAP:URI=\"init.mp4\"\n")
        // Each EXTINF is SEGMENT_DURATION / TIMESCALE, about 1.997 s, within the target duration
        // of 2. Segment names start at seg-1 even though the media sequence starts at 0.
        for (i in 1..segments) append("#EXTINF:${SEGMENT_DURATION.toDouble() / TIMESCALE},\nseg-$i.m4s\n")
        append("#EXT-X-ENDLIST\n")
    }

    private fun ssManifest(): String {
        // Writes one chunk entry per segment, each SEGMENT_DURATION long, so chunk k starts at k ×
        // 88064, the value that ssFragmentIndex divides back.
        val chunks = (0 until segments).joinToString("") { "<c d=\"$SEGMENT_DURATION\"/>" }
        val streams = languages.joinToString("") { lang ->
            """<StreamIndex Type="audio" Name="audio_$lang" Language="$lang" TimeScale="$TIMESCALE" Chunks="$segments" QualityLevels="1" Url="QualityLevels({bitrate})/Fragments(audio_$lang={start time})">
  <QualityLevel Index="0" Bitrate="64000" FourCC="AACL" SamplingRate="44100" Channels="2" BitsPerSample="16" PacketSize="4" AudioTag="255" CodecPrivateData="1210"/>
  $chunks
</StreamIndex>
"""
        }
        return """<?xml version="1.0" encoding="UTF-8"?>
<SmoothStreamingMedia MajorVersion="2" MinorVersion="0" TimeScale="$TIMESCALE" Duration="${SEGMENT_DURATION * segments}">
$streams</SmoothStreamingMedia>
"""
    }

    private fun durationSeconds() = "%.3f".format(java.util.Locale.ROOT, SEGMENT_DURATION.toDouble() * segments / TIMESCALE)

    // --- fragmented MP4 -----------------------------------------------------------------------

    private fun box(type: String, body: ByteArray): ByteArray {
        // A box is a 4-byte big-endian size that counts its own 8-byte header, then the
        // 4-character type, then the body. writeBytes keeps only the low byte of each character,
        // which is enough for ASCII types.
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            writeInt(body.size + 8)
            writeBytes(type)
            write(body)
        }
        return out.toByteArray()
    }

    /**
     * A full box adds one int after the header, with the version in the top byte and the 24-bit
     * flags below it; for example, version 1 with flags 0 is 0x01000000.
     */
    private fun fullBox(type: String, version: Int, flags: Int, write: DataOutputStream.() -> Unit): ByteArray =
        box(type, bytes { writeInt((version shl 24) or flags); write() })

    /**
     * Runs write against a stream over a fresh buffer and returns its bytes. DataOutputStream
     * writes big-endian, as the boxes need.
     */
    private fun bytes(write: DataOutputStream.() -> Unit): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).write()
        return out.toByteArray()
    }

    private fun DataOutputStream.matrix() {
        intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000).forEach { writeInt(it) }
    }

    /**
     * Builds the moov for one audio track with ID 1 that holds no samples of its own. Its sample
     * tables are empty, and mvex with its trex marks that the samples come in fragments.
     */
    private fun initSegment(language: String): ByteArray {
        val ftyp = box("ftyp", bytes { writeBytes("isom"); writeInt(0); writeBytes("isomiso6") })
        val mvhd = fullBox("mvhd", 0, 0) {
            writeInt(0); writeInt(0); writeInt(1000); writeInt(0)
            writeInt(0x10000); writeShort(0x100); write(ByteArray(10)); matrix(); write(ByteArray(24)); writeInt(2)
        }
        val tkhd = fullBox("tkhd", 0, 3) {
            writeInt(0); writeInt(0); writeInt(1); writeInt(0); writeInt(0); write(ByteArray(8))
            writeShort(0); writeShort(0); writeShort(0x100); writeShort(0); matrix(); writeInt(0); writeInt(0)
        }
        // Packs the three letters into 5 bits each, with a as 1: eng gives (5 shl 10) or (14 shl
        // 5) or 7 = 5575, which mdhd stores in 16 bits.
        val packedLanguage = language.fold(0) { acc, c -> (acc shl 5) or (c.code - 0x60) }
        val mdhd = fullBox("mdhd", 0, 0) {
            // The media timescale is TIMESCALE, so the trun's per-frame duration of 1024 counts
            // audio samples at 44100 Hz.
            writeInt(0); writeInt(0); writeInt(TIMESCALE); writeInt(0); writeShort(packedLanguage); writeShort(0)
        }
        val hdlr = fullBox("hdlr", 0, 0) { writeInt(0); writeBytes("soun"); write(ByteArray(12)); writeBytes("SoundHandler"); writeByte(0) }
        val esds = fullBox("esds", 0, 0) {
            writeByte(0x03); writeByte(25); writeShort(1); writeByte(0)
            writeByte(0x04); writeByte(17); writeByte(0x40); writeByte(0x15); write(ByteArray(3)); writeInt(64000); writeInt(64000)
            writeByte(0x05); writeByte(2); writeByte(0x12); writeByte(0x10)
            writeByte(0x06); writeByte(1); writeByte(0x02)
        }
        val mp4a = box("mp4a", bytes {
            write(ByteArray(6)); writeShort(1); write(ByteArray(8)); writeShort(2); writeShort(16); writeShort(0); writeShort(0)
            writeInt(44100 shl 16); write(esds)
        })
        val stsd = fullBox("stsd", 0, 0) { writeInt(1); write(mp4a) }
        val stbl = box("stbl", stsd +
            fullBox("stts", 0, 0) { writeInt(0) } + fullBox("stsc", 0, 0) { writeInt(0) } +
            fullBox("stsz", 0, 0) { writeInt(0); writeInt(0) } + fullBox("stco", 0, 0) { writeInt(0) })
        val dinf = box("dinf", fullBox("dref", 0, 0) { writeInt(1); write(fullBox("url ", 0, 1) {}) })
        val minf = box("minf", fullBox("smhd", 0, 0) { writeInt(0) } + dinf + stbl)
        val trak = box("trak", tkhd + box("mdia", mdhd + hdlr + minf))
        val mvex = box("mvex", fullBox("trex", 0, 0) { writeInt(1); writeInt(1); writeInt(0); writeInt(0); writeInt(0) })
        return ftyp + box("moov", mvhd + trak + mvex)
    }

    /** Segment [index] (from 0): a moof with one trun of 86 frames and its mdat. */
    private fun fragment(index: Int, language: String): ByteArray {
        // The filler bytes come from the language's hash, so the two tracks' payloads differ.
        // Every frame in a fragment repeats the same 24 bytes.
        val sample = ByteArray(SAMPLE_SIZE) { (language.hashCode() + it).toByte() }
        fun moof(dataOffset: Int) = box("moof",
            fullBox("mfhd", 0, 0) { writeInt(index + 1) } +
                box("traf",
                    fullBox("tfhd", 0, 0x020000) { writeInt(1) } +
                        fullBox("tfdt", 1, 0) { writeLong(index.toLong() * SEGMENT_DURATION) } +
                        fullBox("trun", 0, 0x000301) {
                            writeInt(FRAMES); writeInt(dataOffset)
                            // Each entry gives a duration of 1024 and a size of SAMPLE_SIZE,
                            // matching the layout of the mdat built below.
                            repeat(FRAMES) { writeInt(1024); writeInt(SAMPLE_SIZE) }
                        }))
        // The offset is a fixed 4-byte field, so the moof's size does not depend on it. Building
        // the moof once with 0 gives the size the real one will have.
        val moofSize = moof(0).size
        val mdat = box("mdat", ByteArray(FRAMES * SAMPLE_SIZE).also { data ->
            for (f in 0 until FRAMES) sample.copyInto(data, f * SAMPLE_SIZE)
        })
        // The offset moofSize + 8 skips the whole moof and the mdat's 8-byte header, so it points
        // at the first sample byte.
        return moof(moofSize + 8) + mdat
    }

    companion object {
        const val TIMESCALE = 44100
        const val FRAMES = 86
        /**
         * 86 frames of 1024 samples make 88064 ticks at 44100 per segment, about 1.997 s. Every
         * manifest duration and every fragment time is derived from this value.
         */
        const val SEGMENT_DURATION = FRAMES * 1024L
        private const val SAMPLE_SIZE = 24
    }
}
