package com.comcast.helio.source

import androidx.media3.exoplayer.source.MediaSource

/**
 * An interface to be implemented for providing the `ExoPlayer` a [MediaSource].
 */
interface MediaSourceProvider<out T : MediaSource> {
  /**
   * Because T is covariant, a provider of a MediaSource subtype can be used as
   * MediaSourceProvider<MediaSource>.
   */
  fun getMediaSource(): T
}
