package com.sky.core.player.sdk.addon.scte35Parser

/**
 * Small class representing a timestamp, with methods to converting from ticks to seconds.
 */
class PtsTimestamp(var ticks: Long) {
    fun getSeconds(): Long {
        // PTS ticks run at 90 kHz and the division truncates, e.g. 135000 ticks gives 1 second.
        return ticks / 90000
    }

    override fun toString(): String {

        return cl.i_2.a(14958) + "$ticks" + '}'
    }

    companion object {
        init {
            cl.i_2.a(PtsTimestamp::class.java, 921)
        }

        private const val ZERO = 0
    }
}
