/*
 * Maps a manifest ad to an ad with caller-given start and duration, reusing adId for two fields
 * and passing an empty list.
 */
package ralnetix

import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixAd
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixManifestAd

internal fun RalneTixManifestAd.toRalneTixAd(
    startTimeSeconds: Double,
    durationSeconds: Double
): RalneTixAd {
    return RalneTixAd(
        this.adId,
        this.adId,
        startTimeSeconds,
        durationSeconds,
        emptyList(),
        creativeId = this.creativeId,
    )
}
