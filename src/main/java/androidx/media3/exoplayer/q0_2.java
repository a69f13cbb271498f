package androidx.media3.exoplayer;

/**
 * A playback speed policy: the speed to play at for the duration that is buffered ahead.
 * media3 has no such type; the engine's speed controls (BufferBasedSpeedPolicy, the player
 * components' createSpeedControl) are written against it.
 */
public interface q0_2 {

  /** Returns the playback speed for {@code bufferedDurationUs} microseconds of buffer. */
  float a(long bufferedDurationUs);
}
