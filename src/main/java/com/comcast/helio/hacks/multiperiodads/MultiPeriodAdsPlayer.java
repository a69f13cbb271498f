/*
 * Declares the contract between a MultiPeriodAdsMediaSource and the component that feeds it ad
 * state: the source registers a listener, reports ended and failed ad periods by ad group and
 * index, reports prepared periods with an ads id, and gets events back through that listener.
 */
package com.comcast.helio.hacks.multiperiodads;

import androidx.annotation.Nullable;
import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;

import java.io.IOException;

public interface MultiPeriodAdsPlayer {

  void addListener(
      MultiPeriodAdsMediaSource multiPeriodAdsMediaSource, MultiPeriodAdsListener multiPeriodAdsListener);

  void release();

  void setSupportedContentTypes(int... contentTypes);

  void onPeriodEnded(
      MultiPeriodAdsMediaSource multiPeriodAdsMediaSource, int adGroupIndex, int adIndexInAdGroup);

  void setPlayer(@Nullable Player player);

  void onLoadError(
      MultiPeriodAdsMediaSource multiPeriodAdsMediaSource,
      int adGroupIndex,
      int adIndexInAdGroup,
      IOException exception);

  void onPeriodPrepared(MultiPeriodAdsMediaSource multiPeriodAdsMediaSource, Object adsId,
      MultiPeriodAdsListener multiPeriodAdsListener);

  /**
   * Every callback has an empty default body, so an implementer overrides only the events it
   * needs.
   */
  interface MultiPeriodAdsListener {

    default void onStart() {}

    default void onStop() {}

    default void onAdPlaybackState(AdPlaybackState adPlaybackState) {}

    default void onLoadStarted(MultiPeriodAdsMediaSource.AdLoadInfo adLoadInfo,
        DataSpec dataSpec) {}
  }
}
