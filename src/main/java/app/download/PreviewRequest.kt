/*
 * Describes a preview playout as a PlayoutResponse; only session, endpoint, rating, bookmark and
 * identifiers come from the constructor, while analytics, heartbeat, ads and the licence request
 * are fixed in the body.
 */
package app.download

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType

data class PreviewRequest(
    override var session: PlaybackConfig.StreamSession,
    override val asset: PlaybackConfig.EndpointConfig? = null,
    val rating: String? = null,
    override val bookmark: PlaybackConfig.SeekPosition? = null,
    override val contentId: String? = null,
    override val serviceKey: String? = null,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: PlaybackConfig.ProtectionType? = null
) : PlayoutResponse() {

    override val thirdPartyData: PlaybackConfig.AnalyticsConfig? = null
    override val heartbeat: PlaybackConfig.HeartbeatConfig? = null
    override val adInstructions: PlaybackConfig.AdSettings? = null
    /**
     * Built with DrmType.None and a null licence token and user id, so every preview carries a
     * licence request with no DRM type.
     */
    override val protection: PlaybackConfig.LicenseRequest = PlaybackConfig.LicenseRequest(DrmType.None, licenceToken = null, userId = null)

    override val playbackType: PlaybackType = PlaybackType.Preview
}
