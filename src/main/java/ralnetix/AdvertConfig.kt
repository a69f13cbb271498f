/*
 * Groups a nullable advert service and bootstrap URL with a live preroll holder that defaults to
 * null.
 */
package ralnetix

import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAdvertService

internal data class AdvertConfig(
    val advertService: RalneTixAdvertService?,
    val bootstrapUrl: String?,
    val livePreroll: VideoAdsConfigurationResponse.LivePrerollJsonHolder? = null
)
