/*
 * Describes a full-event replay request as a PlayoutResponse subclass, adding an optional rating
 * string and, unlike DownloadRequest, taking ad settings through its constructor.
 */
package app.download

import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * session is a var here, so it can be reassigned after construction, which changes equals and
 * hashCode results.
 */
data class ReplayRequest(
    override var session: PlaybackConfig.StreamSession,
    override val protection: PlaybackConfig.LicenseRequest,
    override val asset: PlaybackConfig.EndpointConfig? = null,
    override val heartbeat: PlaybackConfig.HeartbeatConfig? = null,
    override val thirdPartyData: PlaybackConfig.AnalyticsConfig? = null,

    val rating: String? = null,
    override val bookmark: PlaybackConfig.SeekPosition?,
    override val contentId: String? = null,
    override val serviceKey: String? = null,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: PlaybackConfig.ProtectionType? = null,
    override val adInstructions: PlaybackConfig.AdSettings? = null,
) : PlayoutResponse() {
    /**
     * Body property, so it is excluded from equals, hashCode, copy and toString.
     */
    override val playbackType = PlaybackType.FullEventReplay
}
