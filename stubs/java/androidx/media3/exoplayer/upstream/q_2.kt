// Stand-in for the engine's forked media3 bitrate filter (the bitrates its bandwidth meter estimates over); stock media3 1.8.0 has none.
package androidx.media3.exoplayer.upstream

/** The bitrates a bandwidth meter takes into its estimate; empty means all. */
class q_2 private constructor(val allowedBitrates: List<Long>) {
    class b_2 {
        private var allowedBitrates: List<Long> = emptyList()

        fun c(allowedBitrates: List<Long>): b_2 = apply { this.allowedBitrates = allowedBitrates }

        fun a(): q_2 = q_2(allowedBitrates)
    }
}
