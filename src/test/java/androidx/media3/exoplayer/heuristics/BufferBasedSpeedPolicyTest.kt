package androidx.media3.exoplayer.heuristics

import org.junit.Assert.assertEquals
import org.junit.Test

/** The engine's buffer-based speed policy slows down on a thin buffer and keeps its speed in between. */
class BufferBasedSpeedPolicyTest {

    @Test
    fun speedFollowsTheBufferWithHysteresis() {
        val policy = BufferBasedSpeedPolicy.Builder().build()
        val s = 1_000_000L
        assertEquals(0.94f, policy.a(40 * s), 0f) // starts slow until the high threshold is passed
        assertEquals(1.0f, policy.a(51 * s), 0f)
        assertEquals(1.0f, policy.a(30 * s), 0f) // at the low threshold the last speed stays
        assertEquals(0.94f, policy.a(29 * s), 0f)
        assertEquals(0.94f, policy.a(50 * s), 0f)
    }
}
