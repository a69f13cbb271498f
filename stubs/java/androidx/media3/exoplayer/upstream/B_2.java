// Stand-in for the engine's forked media3 buffer tracker (how the buffered duration trends); stock media3 1.8.0 has none.
package androidx.media3.exoplayer.upstream;

import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import java.util.ArrayDeque;
import java.util.Iterator;

/** Records the buffered duration over time and answers how much it changed over a recent span. */
public final class B_2 {
  private static final long MAX_AGE_MS = 5 * 60 * 1000;

  private final Clock clock;
  /** Pairs of {elapsed realtime ms, buffered duration ms}, oldest first. */
  private final ArrayDeque<long[]> samples = new ArrayDeque<>();

  public B_2(Clock clock) {
    this.clock = clock;
  }

  /** Records the current buffered duration in ms. */
  public synchronized void b(long bufferedDurationMs) {
    long now = clock.elapsedRealtime();
    samples.addLast(new long[] {now, bufferedDurationMs});
    while (!samples.isEmpty() && now - samples.peekFirst()[0] > MAX_AGE_MS) {
      samples.removeFirst();
    }
  }

  /**
   * The change in buffered duration (µs) from the oldest sample within the last {@code
   * trendDurationSec} seconds to the latest; negative when the buffer drains, 0 without samples.
   */
  public synchronized long a(int trendDurationSec) {
    if (samples.isEmpty()) {
      return 0;
    }
    long[] latest = samples.peekLast();
    long since = clock.elapsedRealtime() - trendDurationSec * 1000L;
    long[] first = latest;
    for (Iterator<long[]> it = samples.iterator(); it.hasNext(); ) {
      long[] sample = it.next();
      if (sample[0] >= since) {
        first = sample;
        break;
      }
    }
    return Util.msToUs(latest[1] - first[1]);
  }
}
