/*
 * Scales a default bitrate by up to two logarithmic factors, one from the media duration and one
 * from the buffered duration. Each factor is used only when its builder setting was given.
 * estimateBitrate computes both, and combineEstimates averages the ones that produced a value, or
 * falls back to the default when neither did. Double.MIN_VALUE marks "no estimate" between these
 * methods. BufferThresholds holds a mutable reached flag, so a result can depend on earlier calls
 * to the same estimator.
 */
package androidx.media3.exoplayer.heuristics.upstream;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.e_2;

public final class AdaptiveBitrateEstimator {
  public static final class BufferThresholds {
    private final int minBufferMs;
    private final int maxBufferMs;
    /**
     * Set the first time the buffer goes over the minimum threshold and never cleared here, so
     * later small buffers still produce a buffer estimate.
     */
    boolean reached;

    public BufferThresholds(int minBufferMs, int maxBufferMs) {
      this.minBufferMs = minBufferMs;
      this.maxBufferMs = maxBufferMs;
      this.reached = false;
    }
  }

  public static final class DurationRange {
    private final long lowerBound;
    private final long upperBound;

    public DurationRange(long lowerBound, long upperBound) {
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
    }
  }

  public static final class Builder {
    private @Nullable DurationRange durationRange;
    private @Nullable BufferThresholds bufferThresholds;

    public Builder() {}

    public Builder setBufferThresholds(int minBufferMs, int maxBufferMs) {
      this.bufferThresholds = new BufferThresholds(minBufferMs, maxBufferMs);
      return this;
    }

    public Builder setDurationRange(long lowerBound, long upperBound) {
      this.durationRange = new DurationRange(lowerBound, upperBound);
      return this;
    }

    public AdaptiveBitrateEstimator build() {
      return new AdaptiveBitrateEstimator(durationRange, bufferThresholds);
    }
  }

  public final @Nullable DurationRange durationRange;
  public final @Nullable BufferThresholds bufferThresholds;

  private AdaptiveBitrateEstimator(
      @Nullable DurationRange durationRange, @Nullable BufferThresholds bufferThresholds) {
    this.durationRange = durationRange;
    this.bufferThresholds = bufferThresholds;
  }

  /**
   * The value from bitrateDataSource.b() is used as a duration in microseconds, with C.TIME_UNSET
   * meaning unknown.
   */
  public float estimateBitrate(e_2 bitrateDataSource, long bufferedDurationUs, float defaultBitrate) {
    long mediaDurationUs = bitrateDataSource.b();

    double durationBitrate = bitrateFromDuration(mediaDurationUs, defaultBitrate);
    double bufferBitrate = bitrateFromBuffer(bufferedDurationUs, defaultBitrate);

    return (float) combineEstimates(durationBitrate, bufferBitrate, defaultBitrate);
  }

  private double bitrateFromBuffer(long bufferedDurationUs, double defaultBitrate) {
    // no estimate without buffer thresholds or without anything buffered
    if (bufferThresholds == null || bufferedDurationUs == 0) {
      return Double.MIN_VALUE;
    }

    long bufferedMs = Util.usToMs(bufferedDurationUs);
    long bufferedSec = bufferedMs / 1000;

    // Both sides are whole seconds after integer division. With minBufferMs 15500, a buffer of
    // 15.9 s counts as 15 s and does not pass 15.
    if (!bufferThresholds.reached && bufferedSec > bufferThresholds.minBufferMs / 1000) {
      // we have reached minimum buffer threshold
      bufferThresholds.reached = true;
    }

    if (!bufferThresholds.reached) {
      return Double.MIN_VALUE;
    }

    // scale by the log of the buffered duration relative to the max buffer length
    double x = Math.max(bufferedSec * 2.0, 1.0);
    double y = (bufferThresholds.maxBufferMs / 1000.0) - 1.0;

    double multiplier = Math.log(x) / Math.log(y);

    return multiplier * defaultBitrate;
  }

  private double bitrateFromDuration(long mediaDurationUs, double defaultBitrate) {
    // no estimate without a duration range
    if (durationRange == null) {
      return Double.MIN_VALUE;
    }

    if (mediaDurationUs == C.TIME_UNSET) {
      // no estimate if the duration is unknown
      return Double.MIN_VALUE;
    }

    long mediaDurationMs = Util.usToMs(mediaDurationUs);

    // The min keeps x at or below y, so a zero duration gives a multiplier of 1. Example with
    // upperBound 1000 and lowerBound 100: a 50 ms duration gives x = 950, y = 999 and a multiplier
    // of about 0.993. Because 50 is under the lower bound, the result is about 1.007 times the
    // default. Durations above 999 return 0.
    double x = Math.min(durationRange.upperBound - mediaDurationMs, durationRange.upperBound - 1L);
    double y = durationRange.upperBound - 1L;
    double multiplier = Math.log(x) / Math.log(y); // log_y(x)

    if (mediaDurationMs < durationRange.lowerBound) {
      // increase bitrate for short durations
      return (1.0 - multiplier) * defaultBitrate + defaultBitrate;
    } else if (mediaDurationMs > y) {
      return 0.0;
    } else {
      return multiplier * defaultBitrate;
    }
  }

  /**
   * Both values must differ from the marker to be averaged; for example, 0.8× and 1.2× the default
   * average to exactly the default.
   */
  private double combineEstimates(double durationBitrate, double bufferBitrate, double defaultBitrate) {
    if (durationBitrate != Double.MIN_VALUE && bufferBitrate != Double.MIN_VALUE) {
      // average both estimates if both are set
      return (durationBitrate + bufferBitrate) / 2.0;
    } else if (durationBitrate != Double.MIN_VALUE) {
      // use duration bitrate if set
      return durationBitrate;
    } else if (bufferBitrate != Double.MIN_VALUE) {
      // use buffer bitrate if set
      return bufferBitrate;
    } else {
      // else, no bitrate adjustment
      return defaultBitrate;
    }
  }
}
