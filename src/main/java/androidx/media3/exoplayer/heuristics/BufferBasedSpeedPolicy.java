/*
 * Picks a playback speed from the buffered duration, with a dead band between two thresholds. A
 * buffer under the low threshold selects the low speed, and a buffer over the high threshold
 * selects the high speed. Anything in between returns whatever speed was chosen last. The only
 * state is currentSpeed, which starts at the low speed, so a new policy reports the slow speed
 * until the buffer first goes over the high threshold.
 */
package androidx.media3.exoplayer.heuristics;

import androidx.media3.exoplayer.q0_2;

/**
 * A speed control policy that switches between two speeds depending on the buffered duration.
 */
public final class BufferBasedSpeedPolicy implements q0_2 {
  /**
   * Starts from the default values. Each setter stores its value as given, so keeping the low
   * threshold below the high one is left to the caller.
   */
  public static final class Builder {
    private float lowBufferSpeed;
    private float highBufferSpeed;
    private long lowBufferThresholdUs;
    private long highBufferThresholdUs;

    public Builder() {
      lowBufferSpeed = DEFAULT_LOW_BUFFER_SPEED;
      highBufferSpeed = DEFAULT_HIGH_BUFFER_SPEED;
      lowBufferThresholdUs = DEFAULT_LOW_BUFFER_THRESHOLD_US;
      highBufferThresholdUs = DEFAULT_HIGH_BUFFER_THRESHOLD_US;
    }

    public Builder setLowBufferThresholdUs(long lowBufferThresholdUs) {
      this.lowBufferThresholdUs = lowBufferThresholdUs;
      return this;
    }

    public Builder setHighBufferThresholdUs(long highBufferThresholdUs) {
      this.highBufferThresholdUs = highBufferThresholdUs;
      return this;
    }

    public Builder setLowBufferSpeed(float lowBufferSpeed) {
      this.lowBufferSpeed = lowBufferSpeed;
      return this;
    }

    public Builder setHighBufferSpeed(float highBufferSpeed) {
      this.highBufferSpeed = highBufferSpeed;
      return this;
    }

    /**
     * Returns a new {@link BufferBasedSpeedPolicy} built with the configured values.
     */
    public BufferBasedSpeedPolicy build() {
      return new BufferBasedSpeedPolicy(
          lowBufferSpeed,
          highBufferSpeed,
          lowBufferThresholdUs,
          highBufferThresholdUs);
    }
  }

  public static final float DEFAULT_LOW_BUFFER_SPEED = 0.94f;
  public static final float DEFAULT_HIGH_BUFFER_SPEED = 1.0f;

  /**
   * 30 * 1000_000 is 30,000,000 µs, which is 30 s; the product fits in an int before it is widened
   * to long.
   */
  public static final long DEFAULT_LOW_BUFFER_THRESHOLD_US = 30 * 1000_000;
  public static final long DEFAULT_HIGH_BUFFER_THRESHOLD_US = 50 * 1000_000;

  private final float lowBufferSpeed;
  private final float highBufferSpeed;
  private float currentSpeed;

  private final long lowBufferThresholdUs;
  private final long highBufferThresholdUs;

  public BufferBasedSpeedPolicy(
      float lowBufferSpeed,
      float highBufferSpeed,
      long lowBufferThresholdUs,
      long highBufferThresholdUs) {
    this.lowBufferSpeed = lowBufferSpeed;
    this.highBufferSpeed = highBufferSpeed;
    this.lowBufferThresholdUs = lowBufferThresholdUs;
    this.highBufferThresholdUs = highBufferThresholdUs;
    this.currentSpeed = lowBufferSpeed;
  }

  /**
   * Example with the defaults: at 40 s buffered right after construction this returns 0.94. Once
   * the buffer passes 50 s it returns 1.0, and it stays at 1.0 at 40 s until the buffer drops
   * under 30 s. Exactly 30 s or exactly 50 s counts as in between.
   */
  @Override
  public final float a(long bufferedDurationUs) {
    // between the thresholds the last speed is kept
    if (bufferedDurationUs < lowBufferThresholdUs) {
      currentSpeed = lowBufferSpeed;
    } else if (bufferedDurationUs > highBufferThresholdUs) {
      currentSpeed = highBufferSpeed;
    }

    return currentSpeed;
  }
}
