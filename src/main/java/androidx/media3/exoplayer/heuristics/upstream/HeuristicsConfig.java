/*
 * Bundles an optional bitrate estimator and an optional policy selector into one holder with final
 * fields. A part whose builder setter was never called is null, so readers must check each field
 * before use.
 */
package androidx.media3.exoplayer.heuristics.upstream;

import androidx.annotation.Nullable;

public final class HeuristicsConfig {
  public static final class Builder {
    private @Nullable AdaptiveBitrateEstimator bitrateEstimator;
    private @Nullable BufferHealthPolicySelector policySelector;

    public Builder() {}

    public Builder setBitrateEstimator(AdaptiveBitrateEstimator bitrateEstimator) {
      this.bitrateEstimator = bitrateEstimator;
      return this;
    }

    public Builder setPolicySelector(BufferHealthPolicySelector policySelector) {
      this.policySelector = policySelector;
      return this;
    }

    /**
     * May be called more than once; every config built this way holds the same estimator and
     * selector instances, including the estimator's mutable threshold state.
     */
    public HeuristicsConfig build() {
      return new HeuristicsConfig(bitrateEstimator, policySelector);
    }
  }

  public final @Nullable AdaptiveBitrateEstimator bitrateEstimator;
  public final @Nullable BufferHealthPolicySelector policySelector;

  private HeuristicsConfig(
      @Nullable AdaptiveBitrateEstimator bitrateEstimator,
      @Nullable BufferHealthPolicySelector policySelector) {
    this.bitrateEstimator = bitrateEstimator;
    this.policySelector = policySelector;
  }
}
