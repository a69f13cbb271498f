package player.scte

import org.junit.Assert.assertEquals
import org.junit.Test

/** The live engine's SCTE signals: accepted once, found by time, taken once from the pending ones. */
class ScteSignalManagerTest {

    @Test
    fun signalsAreAcceptedOnceAndTakenOnce() {
        val manager = ScteSignalManager()

        val added = manager.addSignals(listOf(100L to "a", 0L to "zero", -5L to "neg", 200L to "b", 100L to "a"))
        // Non-positive times are dropped; the repeat within one call is not yet stored, so it is
        // accepted with the first.
        assertEquals(listOf(100L to "a", 200L to "b", 100L to "a"), added)
        assertEquals(emptyList<Pair<Long, String>>(), manager.addSignals(listOf(200L to "b")))

        // Both range ends are inclusive.
        assertEquals(listOf(200L to "b"), manager.findSignalsInRange(150L to 200L))

        assertEquals(listOf(200L to "b"), manager.removeSignalsInRange(200L to 300L))
        assertEquals(emptyList<Pair<Long, String>>(), manager.removeSignalsInRange(200L to 300L))
        // Taken signals stay known: still found by time, and not accepted again.
        assertEquals(listOf(200L to "b"), manager.findSignalsInRange(200L to 300L))
        assertEquals(emptyList<Pair<Long, String>>(), manager.addSignals(listOf(200L to "b")))

        manager.clear()
        assertEquals(listOf(200L to "b"), manager.addSignals(listOf(200L to "b")))
    }
}
