// Stand-in for members of the engine's forked media3 LoadControl that stock media3 1.8.0 lacks: the buffer durations it keeps.
package androidx.media3.exoplayer

/**
 * The buffer the control keeps at most, in ms: a DefaultLoadControl's configured maximum; any
 * other control answers media3's default.
 */
fun LoadControl.k(): Long = bufferDurationMs("maxBufferUs", DefaultLoadControl.DEFAULT_MAX_BUFFER_MS)

/**
 * The buffer the control keeps at least, in ms: a DefaultLoadControl's configured minimum; any
 * other control answers media3's default.
 */
fun LoadControl.l(): Long = bufferDurationMs("minBufferUs", DefaultLoadControl.DEFAULT_MIN_BUFFER_MS)

private fun LoadControl.bufferDurationMs(field: String, defaultMs: Int): Long {
    if (this !is DefaultLoadControl) return defaultMs.toLong()
    // Stock media3 keeps the durations private; the fork exposes them.
    val durationUs = DefaultLoadControl::class.java.getDeclaredField(field)
        .apply { isAccessible = true }
        .getLong(this)
    return durationUs / 1000
}
