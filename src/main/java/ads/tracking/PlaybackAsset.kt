/*
 * Identifies a playable asset by id, playback type and optional provider variant.
 */
package ads.tracking

import com.sky.core.player.addon.common.playout.CommonPlaybackType

data class PlaybackAsset(
  val identifier: String,
  val assetType: CommonPlaybackType,
  val providerVariantId: String? = null,
)
