/*
 * Picks, from a fixed set of policies, the one with the largest bitrate drop whose conditions the
 * current buffer meets. The constructors sort the policies array in place by descending
 * bitrateDropPercentage, so the linear scan in selectPolicy returns the largest matching drop
 * first. Callers feed samples through updateBufferTracker and query with selectPolicy. Both
 * methods use the same bufferTracker instance.
 */
package androidx.media3.exoplayer.heuristics.upstream;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.B_2;

import java.util.Arrays;

public final class BufferHealthPolicySelector {
  public static final class BufferHealthTrendingPolicy implements Comparable<BufferHealthTrendingPolicy> {
    final int trendDurationSec;
    final long bufferLossMs;
    final long maxBufferedDurationMs;
    public final float bitrateDropPercentage;

    public BufferHealthTrendingPolicy(
        int trendDurationSec,
        long bufferLossMs,
        long maxBufferedDurationMs,
        @FloatRange(from = 0.0, to = 1.0) float bitrateDropPercentage) {
      this.trendDurationSec = trendDurationSec;
      this.bufferLossMs = bufferLossMs;
      this.maxBufferedDurationMs = maxBufferedDurationMs;
      this.bitrateDropPercentage = bitrateDropPercentage;
    }

    @Override
    public int compareTo(BufferHealthTrendingPolicy other) {
      /*
       * Note: this class has natural order that is inconsistent with equals.
       */
      // we want the biggest bitrate drop first
      return Float.compare(this.bitrateDropPercentage, other.bitrateDropPercentage) * -1;
    }

    @Override
    public String toString() {
      return "BufferHealthTrendingPolicy{"
          + "trendDurationSec="
          + trendDurationSec
          + ", bufferLossMs="
          + bufferLossMs
          + ", maxBufferedDurationMs="
          + maxBufferedDurationMs
          + ", bitrateDropPercentage="
          + bitrateDropPercentage
          + '}';
    }
  }

  private final B_2 bufferTracker;
  private final BufferHealthTrendingPolicy[] policies;

  public BufferHealthPolicySelector(BufferHealthTrendingPolicy... policies) {
    this.bufferTracker = new B_2(Clock.DEFAULT);
    this.policies = policies;
    // Arrays.sort reorders the array it is given, so a caller that passed an explicit array sees
    // that array reordered.
    Arrays.sort(policies);
  }

  public BufferHealthPolicySelector(Clock clock, BufferHealthTrendingPolicy... policies) {
    this.bufferTracker = new B_2(clock);
    this.policies = policies;
    Arrays.sort(policies);
  }

  @Nullable
  public BufferHealthTrendingPolicy selectPolicy(long bufferedDurationUs) {
    long bufferedDurationMs = Util.usToMs(bufferedDurationUs);
    for (BufferHealthTrendingPolicy policy : policies) {
      if (bufferedDurationMs <= policy.maxBufferedDurationMs) {
        long trendedDurationUs = bufferTracker.a(policy.trendDurationSec);
        long trendedDurationMs = Util.usToMs(trendedDurationUs);
        // A policy matches only when the buffer is no larger than maxBufferedDurationMs and the
        // trended value in ms is at or below the negated loss. For example, bufferLossMs 2000
        // needs a trend of -2000 ms or lower.
        if (trendedDurationMs <= (policy.bufferLossMs * -1)) {
          return policy;
        }
      }
    }
    // nothing selected
    return null;
  }

  /**
   * The value is passed on unchanged, in milliseconds, whereas selectPolicy takes microseconds and
   * converts them itself.
   */
  public void updateBufferTracker(long bufferedDurationMs) {
    bufferTracker.b(bufferedDurationMs);
  }
}
