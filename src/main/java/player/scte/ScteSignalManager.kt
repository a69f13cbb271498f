/*
 * Stores signals as pairs of a Long position and a String, in two lists guarded by one lock.
 * allSignals keeps every accepted signal for range lookups and duplicate checks. pendingSignals
 * holds the signals not yet taken by removeSignalsInRange, and clear empties both lists.
 */
package player.scte

import androidx.annotation.VisibleForTesting

class ScteSignalManager {

    /**
     * Also serves as the lock for both lists.
     */
    private val allSignals = ArrayList<Pair<Long, String>>()
    private val pendingSignals = ArrayList<Pair<Long, String>>()

    fun clear() {
        synchronized(allSignals) {
            pendingSignals.clear()
            allSignals.clear()
        }
    }

    /**
     * Drops pairs whose position is 0 or below, and pairs already in allSignals. A pair repeated
     * within one call is added each time, because allSignals is updated only after the loop.
     */
    fun addSignals(signals: List<Pair<Long, String>>): List<Pair<Long, String>> {
        val addedSignals = ArrayList<Pair<Long, String>>()
        synchronized(allSignals) {
            for (signal in signals) {
                if (signal.first > 0L && !allSignals.contains(signal)) {
                    addedSignals.add(signal)
                }
            }
            pendingSignals.addAll(addedSignals)
            allSignals.addAll(addedSignals)
        }
        return addedSignals
    }

    /**
     * Both ends of the range are inclusive, so (100,200) matches positions 100 and 200. Signals
     * already removed from the pending list are still found.
     */
    fun findSignalsInRange(range: Pair<Long, Long>): List<Pair<Long, String>> {
        val signalsInRange = ArrayList<Pair<Long, String>>()
        synchronized(allSignals) {
            for (signal in allSignals) {
                if (signal.first in range.first..range.second) {
                    signalsInRange.add(signal)
                }
            }
        }
        return signalsInRange
    }

    /**
     * Removes signals only from pendingSignals. allSignals keeps them, so a taken signal cannot be
     * added again.
     */
    fun removeSignalsInRange(range: Pair<Long, Long>): List<Pair<Long, String>> {
        val removedSignals = ArrayList<Pair<Long, String>>()
        synchronized(allSignals) {
            val signalIterator = pendingSignals.iterator()
            while (signalIterator.hasNext()) {
                val signal = signalIterator.next()
                if (signal.first.let { it in range.first..range.second }) {
                    removedSignals.add(signal)
                    signalIterator.remove()
                }
            }
        }
        return removedSignals
    }

    fun getAllSignals(): List<Pair<Long, String>> {
        return allSignals
    }

    companion object {
        @JvmStatic
        @VisibleForTesting()
        fun noOp() {
        }
    }
}
