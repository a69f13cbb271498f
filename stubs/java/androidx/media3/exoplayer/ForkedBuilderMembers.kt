// Stand-in for members of the engine's forked media3 that stock media3 1.8.0 lacks: the builder's playback speed policy.
package androidx.media3.exoplayer

/**
 * The forked builder hands the policy to its playback loop; stock media3 has no hook for it, so
 * the builder is returned unchanged and playback runs at the speed the player is set to.
 */
fun ExoPlayer.Builder.setSpeedPolicy(@Suppress("UNUSED_PARAMETER") speedPolicy: q0_2): ExoPlayer.Builder = this
