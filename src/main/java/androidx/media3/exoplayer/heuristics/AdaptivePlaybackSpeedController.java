package androidx.media3.exoplayer.heuristics;

import static androidx.media3.common.util.Assertions.checkArgument;

import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.LivePlaybackSpeedControl;

import com.google.common.primitives.Longs;

/**
 * A speed control heuristic for adjusting the live playback speed to provide a smooth experience
 * for live content.
 *
 * <p>This controller can be updated with new operating parameters using {@link
 * #setLiveConfiguration(MediaItem.LiveConfiguration)}.
 *
 * <p>The controller works as follows:
 *
 * <ol>
 *   <li>Project live offset forward using the current playback speed.
 *   <li>If we are falling behind in offset, increase speed.
 *   <li>If we are catching up in offset, decrease speed.
 *   <li>If we are at the correct offset, play at realtime speed and, after a stable period, move
 *       the offset towards the minimum live offset
 * </ol>
 */
public final class AdaptivePlaybackSpeedController implements LivePlaybackSpeedControl {
  /** Builder for {@link AdaptivePlaybackSpeedController}. */
  public static final class Builder {
    private float minSpeed;
    private float maxSpeed;
    private long minUpdateIntervalMs;
    private float proportionalControlFactor;
    private long minPossibleAdjustmentMs;
    private long projectionIntervalMs;
    private float smoothingFactor;

    public Builder() {
      minSpeed = DEFAULT_MIN_SPEED;
      maxSpeed = DEFAULT_MAX_SPEED;
      minUpdateIntervalMs = DEFAULT_MIN_UPDATE_INTERVAL_MS;
      // Stored divided by 1e6 so it scales an error in microseconds: 0.1 becomes 1e-7, and a 100
      // ms (100_000 us) error gives speed 1.01.
      proportionalControlFactor = DEFAULT_PROPORTIONAL_CONTROL_FACTOR / 1e6f;
      // These values are held in microseconds despite the Ms suffix: 20 ms becomes 20_000.
      minPossibleAdjustmentMs = Util.msToUs(DEFAULT_MIN_POSSIBLE_ADJUSTMENT_MS);
      projectionIntervalMs = Util.msToUs(DEFAULT_PROJECTION_INTERVAL_MS);
      smoothingFactor = DEFAULT_SMOOTHING_FACTOR;
    }

    /**
     * Sets the smallest speed multiplier to slow down by.
     *
     * <p>The default is {@code DEFAULT_MIN_SPEED}.
     */
    public Builder setMinSpeed(float minSpeed) {
      // Must be in (0, 1]; 1 means playback is never slowed down.
      checkArgument(0.0f < minSpeed && minSpeed <= 1.0f);
      this.minSpeed = minSpeed;
      return this;
    }

    /**
     * Sets the largest speed multiplier to speed up by.
     *
     * <p>The default is {@link #DEFAULT_MAX_SPEED}.
     */
    public Builder setMaxSpeed(float maxSpeed) {
      // 1 means playback is never sped up.
      checkArgument(maxSpeed >= 1.0f);
      this.maxSpeed = maxSpeed;
      return this;
    }

    /** Sets the minimum duration between adjusting speed. */
    public Builder setMinUpdateIntervalMs(long minUpdateIntervalMs) {
      checkArgument(minUpdateIntervalMs > 0);
      this.minUpdateIntervalMs = minUpdateIntervalMs;
      return this;
    }

    /**
     * Sets the control factor for proportional control adjustments.
     *
     * <p>For example, with {@code F = proportionalControlFactorUs} if we have a desired live offset
     * of {@code X}, and we are operating at a live offset of {@code Y}, then the speed will be
     * {@code 1 + F * (Y-X)}, where both {@code X} and {@code Y} are in microseconds. The resulting
     * speed is then constrained to [minSpeed, maxSpeed].
     *
     * <p>With a lower factor it takes longer to correct playback speed errors.
     */
    public Builder setProportionalControlFactor(float proportionalControlFactor) {
      checkArgument(proportionalControlFactor > 0.0f);
      // Same scaling as in the constructor, so callers pass the per-second factor.
      this.proportionalControlFactor = proportionalControlFactor / 1e6f;
      return this;
    }

    /**
     * Sets the minimum value for positive and negative adjustments to make to the original
     * predicted position, so that the new position must be outside of the existing projection +/-
     * minPossibleAdjustment
     *
     * <p>For example, if the current projectedLiveOffsetMs is X, and we have minPossibleAdjustmentMs
     * of 20ms, then comparing against later getAdjustedPlaybackSpeed will have the following cases
     *
     * <ul>
     *   <li>liveOffsetMs <= X - 20ms -> start slowing down
     *   <li>X - 20ms < liveOffsetMs < X + 20ms -> play at realtime speed
     *   <li>liveOffsetMs >= X + 20ms -> start speeding up
     * </ul>
     */
    public Builder setMinPossibleAdjustmentMs(long minPossibleAdjustmentMs) {
      checkArgument(minPossibleAdjustmentMs > 0);
      this.minPossibleAdjustmentMs = Util.msToUs(minPossibleAdjustmentMs);
      return this;
    }

    /**
     * Sets the weight given to the old value when updating the smoothed live offset and its
     * smoothed deviation. A value closer to 1 makes the smoothed values follow the current live
     * offset more slowly.
     */
    public Builder setSmoothingFactor(float smoothingFactor) {
      // Below 1 so that each new sample always gets some weight; 0 means the latest sample
      // replaces the smoothed value.
      checkArgument(smoothingFactor >= 0.0f && smoothingFactor < 1.0f);
      this.smoothingFactor = smoothingFactor;
      return this;
    }

    /**
     * Sets the step by which the projected live offset is moved away from the live edge on a
     * rebuffer. The step is multiplied by the number of rebuffers so far.
     */
    public Builder setProjectionIntervalMs(long projectionIntervalMs) {
      // Zero is allowed; then a rebuffer only raises the projection to the larger of the target
      // and the override.
      checkArgument(projectionIntervalMs >= 0);
      this.projectionIntervalMs = Util.msToUs(projectionIntervalMs);
      return this;
    }

    /** Returns a new {@link AdaptivePlaybackSpeedController} built with the configured values. */
    public AdaptivePlaybackSpeedController build() {
      return new AdaptivePlaybackSpeedController(
          minSpeed,
          maxSpeed,
          minUpdateIntervalMs,
          proportionalControlFactor,
          minPossibleAdjustmentMs,
          projectionIntervalMs,
          smoothingFactor);
    }
  }

  public static final float DEFAULT_MIN_SPEED = 0.97f;
  public static final float DEFAULT_MAX_SPEED = 1.03f;
  public static final long DEFAULT_MIN_UPDATE_INTERVAL_MS = 1_000;
  public static final float DEFAULT_PROPORTIONAL_CONTROL_FACTOR = 0.1f;
  public static final long DEFAULT_MIN_POSSIBLE_ADJUSTMENT_MS = 20;
  public static final long DEFAULT_PROJECTION_INTERVAL_MS = 500;
  public static final float DEFAULT_SMOOTHING_FACTOR = 0.999f;

  // How long after a rebuffer playback stays at the minimum speed
  public static final long DEFAULT_MAX_REBUFFER_DELAY_MS = 60_000;

  // How long playback must be stable before the live offset is moved towards the minimum
  public static final long DEFAULT_STABLE_DURATION_MS = 60_000;

  private final float minPlaybackSpeed;
  private final float maxPlaybackSpeed;
  private final long minUpdateIntervalMs;
  private final float proportionalControlFactor;
  private final long minPossibleAdjustmentMs;
  private final float smoothingFactor;
  private long projectionIntervalMs;
  /**
   * Offsets below hold microseconds once set from a live configuration; C.TIME_UNSET marks them as
   * not set.
   */
  private long targetLiveOffsetMs;
  private long liveOffsetOverrideMs;
  private long minLiveOffsetMs;
  private long maxLiveOffsetMs;
  private long offsetHalfRangeMs;
  private float targetSpeed;
  private float targetSpeedLimit;

  // Used in getAdjustedPlaybackSpeed to update the current speed in most recent updateIntervalMs
  private float currentSpeed;
  private long lastAdjustmentTimeMs;

  // Used to calculate current offset in most recent updateIntervalMs
  private long currentLiveOffsetMs;
  private long projectedLiveOffsetMs;

  private long smoothedOffsetMs;
  private long smoothedDeviationMs;

  private long lastRebufferTimeMs;
  private long pendingRebufferTimeMs;
  private long rebufferCount;
  private long stableSinceMs;

  private AdaptivePlaybackSpeedController(
      float minPlaybackSpeed,
      float maxPlaybackSpeed,
      long minUpdateIntervalMs,
      float proportionalControlFactor,
      long minPossibleAdjustment,
      long projectionInterval,
      float smoothingFactor) {
    this.minPlaybackSpeed = minPlaybackSpeed;
    this.maxPlaybackSpeed = maxPlaybackSpeed;
    this.minUpdateIntervalMs = minUpdateIntervalMs;
    this.proportionalControlFactor = proportionalControlFactor;
    this.minPossibleAdjustmentMs = minPossibleAdjustment;
    this.projectionIntervalMs = projectionInterval;
    this.smoothingFactor = smoothingFactor;

    targetLiveOffsetMs = C.TIME_UNSET;
    liveOffsetOverrideMs = C.TIME_UNSET;
    minLiveOffsetMs = C.TIME_UNSET;
    maxLiveOffsetMs = C.TIME_UNSET;

    // Lower and upper bounds for every speed this controller returns, replaced by a live
    // configuration's speeds when it gives them.
    targetSpeed = minPlaybackSpeed;
    targetSpeedLimit = maxPlaybackSpeed;

    currentSpeed = 1f;

    lastAdjustmentTimeMs = C.TIME_UNSET;
    currentLiveOffsetMs = C.TIME_UNSET;
    projectedLiveOffsetMs = C.TIME_UNSET;
    smoothedOffsetMs = C.TIME_UNSET;
    smoothedDeviationMs = C.TIME_UNSET;

    lastRebufferTimeMs = C.TIME_UNSET;
    pendingRebufferTimeMs = C.TIME_UNSET;
    rebufferCount = 0;

    stableSinceMs = C.TIME_UNSET;
  }

  /**
   * Updates the projected live offset from the smoothed live offset, its deviation and the current
   * playback speed.
   */
  private void updateProjectedLiveOffset(long playbackPositionUs) {
    // Smoothed offset plus three smoothed deviations: 2_000_000 and 100_000 give 2_300_000.
    long lowerBound = smoothedOffsetMs + 3 * smoothedDeviationMs;

    // The projection is above the band the smoothed offset supports, so it is pulled down, but
    // never below lowerBound or the current live offset.
    if (projectedLiveOffsetMs > lowerBound) {
      // use cumulative revert offset if the buffered offset is too big
      long revertOffset =
          (long) ((currentSpeed - 1f) * Util.msToUs(minUpdateIntervalMs))
              + (long) ((targetSpeedLimit - 1f) * Util.msToUs(minUpdateIntervalMs));
      projectedLiveOffsetMs =
          Longs.max(lowerBound, currentLiveOffsetMs, projectedLiveOffsetMs - revertOffset);
    } else {
      // use gradual revert if the buffered offset is reasonable
      long realignTimeProjection =
          (long) (Math.max(0f, currentSpeed - 1f) / proportionalControlFactor);

      // don't make the projection too far in the future or too far in the past
      projectedLiveOffsetMs =
          Util.constrainValue(
              playbackPositionUs - realignTimeProjection, projectedLiveOffsetMs, lowerBound);
      // Only in this branch is the projection capped by the maximum live offset.
      if (maxLiveOffsetMs != C.TIME_UNSET) {
        if (projectedLiveOffsetMs > maxLiveOffsetMs) {
          projectedLiveOffsetMs = maxLiveOffsetMs;
        }
      }
    }
  }

  /**
   * After a stable period, moves the current and projected live offsets towards the minimum live
   * offset by half the distance between target and minimum.
   */
  private void applyStableOffsetDrift() {
    // Drift is armed only when speed has just settled back to 1.
    if (stableSinceMs == C.TIME_UNSET) {
      return;
    }
    long currentTime = SystemClock.elapsedRealtime();
    if (currentTime - stableSinceMs > DEFAULT_STABLE_DURATION_MS) {
      // With target 3_000_000 and minimum 1_000_000, both offsets move 1_000_000 closer to the
      // live edge, floored at the minimum.
      currentLiveOffsetMs = currentLiveOffsetMs - offsetHalfRangeMs;
      projectedLiveOffsetMs = projectedLiveOffsetMs - offsetHalfRangeMs;

      // Cleared so the next drift needs another full stable period.
      stableSinceMs = C.TIME_UNSET;
      currentLiveOffsetMs = Math.max(minLiveOffsetMs, currentLiveOffsetMs);
      projectedLiveOffsetMs = Math.max(minLiveOffsetMs, projectedLiveOffsetMs);
    }
  }

  /** updates target live offset based on the boundaries */
  private void updateTargetLiveOffset(boolean force) {
    long newTarget = targetLiveOffsetMs;
    if (newTarget != C.TIME_UNSET) {
      // The override replaces the configured target only when a target is configured; both are
      // then clamped to the min and max offsets.
      if (liveOffsetOverrideMs != C.TIME_UNSET) {
        newTarget = liveOffsetOverrideMs;
      }
      // constrain reported min / max live edge limits
      if (minLiveOffsetMs != C.TIME_UNSET && newTarget < minLiveOffsetMs) {
        newTarget = minLiveOffsetMs;
      }
      if (maxLiveOffsetMs != C.TIME_UNSET && newTarget > maxLiveOffsetMs) {
        newTarget = maxLiveOffsetMs;
      }
    } else {
      newTarget = C.TIME_UNSET;
    }

    // Without force, the target is applied only when it is closer to the live edge. An unset
    // newTarget compares below any set value, so it always propagates. Smoothing restarts and the
    // next speed query adjusts at once.
    if (currentLiveOffsetMs == C.TIME_UNSET || currentLiveOffsetMs > newTarget || force) {
      currentLiveOffsetMs = newTarget;
      projectedLiveOffsetMs = newTarget;
      smoothedOffsetMs = C.TIME_UNSET;
      smoothedDeviationMs = C.TIME_UNSET;
      lastAdjustmentTimeMs = C.TIME_UNSET;

      stableSinceMs = C.TIME_UNSET;
    }
  }

  /** calculates weighted average using scalar weight on old and new */
  private static long weightedAverage(long old, long current, float weightOnOld) {
    float weightOnCurrent = 1f - weightOnOld;
    // With weights 0.999 and 0.001, old 1000 and current 2000 give 1001.
    return (long) (old * weightOnOld + current * weightOnCurrent);
  }

  /**
   * calculates update to smoothed offset and deviation between each time getAdjustedPlaybackSpeed
   * is called
   */
  private void updateOffsetDeviation(long currentLiveOffsetMs, long playbackPositionUs) {
    long liveOffsetUs = currentLiveOffsetMs - playbackPositionUs;
    if (smoothedOffsetMs == C.TIME_UNSET) {
      smoothedOffsetMs = liveOffsetUs;
      smoothedDeviationMs = 0;
    } else {
      // The smoothed offset jumps up to any larger sample at once but falls only slowly.
      smoothedOffsetMs =
          Math.max(
              liveOffsetUs, weightedAverage(smoothedOffsetMs, liveOffsetUs, smoothingFactor));
      // Deviation is measured against the smoothed offset just updated.
      smoothedDeviationMs =
          weightedAverage(
              smoothedDeviationMs,
              Math.abs(liveOffsetUs - smoothedOffsetMs),
              smoothingFactor);
    }
  }

  @Override
  public final void setLiveConfiguration(MediaItem.LiveConfiguration liveConfiguration) {
    targetLiveOffsetMs = Util.msToUs(liveConfiguration.targetOffsetMs);
    minLiveOffsetMs = Util.msToUs(liveConfiguration.minOffsetMs);
    maxLiveOffsetMs = Util.msToUs(liveConfiguration.maxOffsetMs);
    // Half the distance from target to minimum, the step applied by a stable drift.
    offsetHalfRangeMs =
        targetLiveOffsetMs == C.TIME_UNSET || minLiveOffsetMs == C.TIME_UNSET
            ? 0
            : (targetLiveOffsetMs - minLiveOffsetMs) / 2;

    // C.RATE_UNSET falls back to the builder's speeds.
    targetSpeed =
        liveConfiguration.minPlaybackSpeed == C.RATE_UNSET
            ? minPlaybackSpeed
            : liveConfiguration.minPlaybackSpeed;
    targetSpeedLimit =
        liveConfiguration.maxPlaybackSpeed == C.RATE_UNSET
            ? maxPlaybackSpeed
            : liveConfiguration.maxPlaybackSpeed;

    // no live offset tracking if the speed can't be changed
    if (targetSpeed == 1f && targetSpeedLimit == 1f) {
      targetLiveOffsetMs = C.TIME_UNSET;
    }
    // Not forced, so a new target further from the live edge does not replace a current one.
    updateTargetLiveOffset(false);
  }

  @Override
  public final float getAdjustedPlaybackSpeed(long liveOffsetUs, long playbackPositionUs) {
    // The minimum-speed window starts at the first query after a rebuffer, not at the rebuffer
    // itself.
    if (lastRebufferTimeMs != C.TIME_UNSET && pendingRebufferTimeMs == C.TIME_UNSET) {
      pendingRebufferTimeMs = SystemClock.elapsedRealtime();
    }
    if (targetLiveOffsetMs == C.TIME_UNSET) {
      return 1f;
    }
    // Smoothing is updated on every call, including calls that return the cached speed.
    updateOffsetDeviation(liveOffsetUs, playbackPositionUs);
    // Calls within minUpdateIntervalMs of the last adjustment reuse the previous speed; an unset
    // time forces an adjustment.
    if (lastAdjustmentTimeMs != C.TIME_UNSET
        && SystemClock.elapsedRealtime() - lastAdjustmentTimeMs < minUpdateIntervalMs) {
      return currentSpeed;
    }
    lastAdjustmentTimeMs = SystemClock.elapsedRealtime();
    updateProjectedLiveOffset(liveOffsetUs);
    long correctionMs = liveOffsetUs - projectedLiveOffsetMs;
    if (pendingRebufferTimeMs != C.TIME_UNSET
        && SystemClock.elapsedRealtime() - pendingRebufferTimeMs <= DEFAULT_MAX_REBUFFER_DELAY_MS) {
      // shortly after a rebuffer, play at the minimum speed
      currentSpeed = targetSpeed;
      stableSinceMs = C.TIME_UNSET;
    } else if (Math.abs(correctionMs) < minPossibleAdjustmentMs) {
      // The stable period starts only on the change to speed 1, so repeated stable calls keep the
      // first start time.
      if (currentSpeed != 1f) {
        stableSinceMs = SystemClock.elapsedRealtime();
      }
      currentSpeed = 1f;
      applyStableOffsetDrift();
    } else {
      // A correction of 200_000 with factor 1e-7 gives 1.02 before clamping.
      float newSpeed = proportionalControlFactor * correctionMs + 1f;
      currentSpeed = Util.constrainValue(newSpeed, targetSpeed, targetSpeedLimit);
      stableSinceMs = C.TIME_UNSET;
    }

    return currentSpeed;
  }

  @Override
  public final long getTargetLiveOffsetUs() {
    // In microseconds; C.TIME_UNSET when no target is set.
    return projectedLiveOffsetMs;
  }

  @Override
  public final void notifyRebuffer() {
    lastRebufferTimeMs = SystemClock.elapsedRealtime();
    // Cleared so the next query restarts the minimum-speed window.
    pendingRebufferTimeMs = C.TIME_UNSET;
    rebufferCount++;

    if (projectedLiveOffsetMs == C.TIME_UNSET) {
      return;
    }

    // move further away from the live edge with each rebuffer
    projectedLiveOffsetMs =
        Longs.max(targetLiveOffsetMs, liveOffsetOverrideMs, projectedLiveOffsetMs);
    projectedLiveOffsetMs += projectionIntervalMs * rebufferCount;
    if (maxLiveOffsetMs != C.TIME_UNSET && projectedLiveOffsetMs > maxLiveOffsetMs) {
      projectedLiveOffsetMs = maxLiveOffsetMs;
    }
    // Forces the next speed query to adjust immediately.
    lastAdjustmentTimeMs = C.TIME_UNSET;
  }

  @Override
  public final void setTargetLiveOffsetOverrideUs(long liveOffsetUs) {
    liveOffsetOverrideMs = liveOffsetUs;
    // Forced, so the override takes effect even if it moves further from the live edge.
    updateTargetLiveOffset(true);
  }
}
