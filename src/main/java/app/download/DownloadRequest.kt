/*
 * Describes a request to play downloaded content as a PlayoutResponse subclass. Compared with
 * ReplayRequest, it adds a required record id and an optional string map for offline data.
 */
package app.download

import com.sky.core.player.sdk.common.ovp.PlaybackType

data class DownloadRequest(
    override var session: PlaybackConfig.StreamSession,
    override val protection: PlaybackConfig.LicenseRequest,
    override val asset: PlaybackConfig.EndpointConfig? = null,
    override val heartbeat: PlaybackConfig.HeartbeatConfig? = null,
    override val thirdPartyData: PlaybackConfig.AnalyticsConfig? = null,
    override val contentId: String? = null,
    override val serviceKey: String? = null,

    val recordId: Long,
    val offlineData: HashMap<String, String>? = null,
    override val bookmark: PlaybackConfig.SeekPosition?,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: PlaybackConfig.ProtectionType? = null,
) : PlayoutResponse() {
    /**
     * Declared in the body, so it is fixed to Download and left out of equals, hashCode, copy and
     * toString.
     */
    override val playbackType = PlaybackType.Download
    /**
     * Has no constructor parameter, so every instance has null ad settings.
     */
    override val adInstructions: PlaybackConfig.AdSettings? = null
}
