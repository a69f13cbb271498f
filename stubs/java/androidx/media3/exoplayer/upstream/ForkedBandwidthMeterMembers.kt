// Stand-in for members of the engine's forked media3 bandwidth meter builder that stock media3 1.8.0's DefaultBandwidthMeter.Builder lacks (its heuristic settings; the stock meter keeps its own estimate).
package androidx.media3.exoplayer.upstream

import androidx.media3.exoplayer.heuristics.upstream.b_2

/** The minimum buffer (ms) after a rebuffer the fork's meter weighs its estimate by; stock media3 has no such setting. */
fun DefaultBandwidthMeter.Builder.c(minRebufferMs: Long): DefaultBandwidthMeter.Builder = this

/** The fork's bitrate filter; stock media3 estimates over every bitrate. */
fun DefaultBandwidthMeter.Builder.l(filter: q_2): DefaultBandwidthMeter.Builder = this

/** Bitrates the fork's meter leaves out of its estimate; stock media3 leaves none out. */
fun DefaultBandwidthMeter.Builder.e(denyList: List<b_2>): DefaultBandwidthMeter.Builder = this

/** The fork's estimate weighting fraction; stock media3 has no such setting. */
fun DefaultBandwidthMeter.Builder.i(fraction: Float): DefaultBandwidthMeter.Builder = this
