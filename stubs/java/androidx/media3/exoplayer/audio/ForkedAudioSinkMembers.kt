// Stand-in for a member of the engine's forked media3 that stock media3 1.8.0 lacks: the audio sink builder's offload mode.
package androidx.media3.exoplayer.audio

/**
 * The forked builder took the sink's offload mode (0 disabled, 1 enabled). Stock media3 decides
 * offload from the track selection's audio offload preferences, which stay at their default
 * (disabled), so the mode is not applied and the builder is returned as it is.
 */
fun DefaultAudioSink.Builder.setOffloadMode(@Suppress("UNUSED_PARAMETER") mode: Int): DefaultAudioSink.Builder = this
