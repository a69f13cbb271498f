package androidx.media3.exoplayer.heuristics.upstream;

/**
 * A bandwidth sample of one downloaded chunk, in bits per second, that seeds the bandwidth
 * telemetry (PlayerConfig.initialBandwidthSamples).
 */
public final class b_2 {
  public final long bitrateBps;

  public b_2(long bitrateBps) {
    this.bitrateBps = bitrateBps;
  }
}
