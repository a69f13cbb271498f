/*
 * Holds the options for an ad-enabled playback session; only advertisingEnabled and
 * isAdsOnPauseEnabled lack defaults, and three fields stay mutable after construction.
 */
package ads.tracking

data class AdsConfiguration(
  val advertisingEnabled: Boolean,
  val startPositionInMilliseconds: Long? = null,
  val isAdsOnPauseEnabled: Boolean,
  val startMuted: Boolean = false,
  val isPrefetch: Boolean = false,
  val disableMTPreInit: Boolean = false,
  val livePrerollEnabled: Boolean = false,
  val isFrameAdsEnabled: Boolean = false,
  val isInfiniteDvrWindow: Boolean = false,
  var startingBitrateCap: Int? = null,
  var preferredAudioTrack: String? = null,
  var preferredSubtitleLang: String? = null,
  val usesManifestManipulator: Boolean = false,
)
