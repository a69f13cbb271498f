/*
 * Wraps a manifest URL and a license-acquisition URL into a UrlSessionItem for VOD playback with
 * Widevine DRM, passing both strings through unchanged.
 */
package app.util

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.UrlSessionItem

object VodRequestFactory {
    fun createVodRequest(manifest: String, license: String): SessionItem {
        return UrlSessionItem(
            manifest,
            assetType = PlaybackType.VOD,
            drmType = DrmType.Widevine,
            licenseAcquisitionUrl = license
        )
    }
}
