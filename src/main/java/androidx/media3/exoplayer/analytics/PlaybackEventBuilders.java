/*
 * Static helpers that create builders for Android media-metrics playback, playback-state and
 * track-change events, and set values on track-change, picture-in-picture and surface-control
 * objects. Each method makes exactly one platform call.
 */
package androidx.media3.exoplayer.analytics;

import android.app.PictureInPictureParams;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

public abstract class PlaybackEventBuilders {

  public static PlaybackMetrics.Builder newPlaybackMetricsBuilder() {
    return new PlaybackMetrics.Builder();
  }

  public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder() {
    return new PlaybackStateEvent.Builder();
  }

  /**
   * The track type is passed straight to the builder constructor, with no checks here.
   */
  public static TrackChangeEvent.Builder newTrackChangeEventBuilder(int trackType) {
    return new TrackChangeEvent.Builder(trackType);
  }

  public static void setTrackChangeReason(TrackChangeEvent.Builder builder, int reason) {
    builder.setTrackChangeReason(reason);
  }

  /**
   * Sets the builder's track state to off; turnTrackOn below sets it to on.
   */
  public static void turnTrackOff(TrackChangeEvent.Builder builder) {
    builder.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
  }

  public static void turnTrackOn(TrackChangeEvent.Builder builder) {
    builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
  }

  /**
   * Only turns auto-enter on; nothing in this class turns it off.
   */
  public static void enableAutoEnter(PictureInPictureParams.Builder builder) {
    builder.setAutoEnterEnabled(true);
  }

  /**
   * The attached surface control applies the transaction on its next draw rather than at once.
   */
  public static void applyTransactionOnDraw(
      AttachedSurfaceControl attachedSurfaceControl, SurfaceControl.Transaction transaction) {
    attachedSurfaceControl.applyTransactionOnDraw(transaction);
  }
}
