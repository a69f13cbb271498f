// Stand-in for a member of the engine's forked media3 that stock media3 1.8.0 lacks: a multi-segment base's duration getter.
package androidx.media3.exoplayer.dash.manifest

/** The base's segment duration, on its timescale (the value its constructor took). */
fun SegmentBase.MultiSegmentBase.d(): Long = k_2.duration(this)
