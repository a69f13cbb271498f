/*
 * Holds a start and an end time in milliseconds as two final fields.
 */
package androidx.media3.exoplayer.heuristics.upstream;

public final class TimeRange {
  public final long startMs;
  public final long endMs;

  public TimeRange(long startMs, long endMs) {
    this.startMs = startMs;
    this.endMs = endMs;
  }
}
