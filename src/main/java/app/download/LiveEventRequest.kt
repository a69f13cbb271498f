/*
 * Describes a single live event playout as a PlayoutResponse: the constructor supplies session,
 * licence request and optional endpoint, analytics, heartbeat and ad settings, while bookmark and
 * playback type are fixed in the body.
 */
package app.download

import com.sky.core.player.sdk.common.ovp.PlaybackType

data class LiveEventRequest(
    override var session: PlaybackConfig.StreamSession,
    override val protection: PlaybackConfig.LicenseRequest,
    override val asset: PlaybackConfig.EndpointConfig? = null,
    override val heartbeat: PlaybackConfig.HeartbeatConfig? = null,
    override val thirdPartyData: PlaybackConfig.AnalyticsConfig? = null,
    override val contentId: String? = null,
    override val serviceKey: String? = null,
    val durationMs: Long? = null,
    val rating: String? = null,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: PlaybackConfig.ProtectionType? = null,
    override val adInstructions: PlaybackConfig.AdSettings? = null
) : PlayoutResponse() {

    /**
     * Always null, so a live event carries no saved seek position.
     */
    override val bookmark: PlaybackConfig.SeekPosition? = null

    override val playbackType: PlaybackType = PlaybackType.SingleLiveEvent
}
