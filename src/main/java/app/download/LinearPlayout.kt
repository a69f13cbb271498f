/*
 * Describes a linear playout: only the session and licence request are required, the rest default
 * to null or false, and the playback type is fixed.
 */
package app.download

import com.sky.core.player.sdk.common.ovp.PlaybackType

data class LinearPlayout(
    override var session: PlaybackConfig.StreamSession,
    override val protection: PlaybackConfig.LicenseRequest,
    override val asset: PlaybackConfig.EndpointConfig? = null,
    override val heartbeat: PlaybackConfig.HeartbeatConfig? = null,
    override val thirdPartyData: PlaybackConfig.AnalyticsConfig? = null,
    override val contentId: String? = null,
    override val serviceKey: String? = null,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: PlaybackConfig.ProtectionType? = null,
    override val adInstructions: PlaybackConfig.AdSettings? = null,
) : PlayoutResponse() {
    override val playbackType: PlaybackType = PlaybackType.Linear
    /**
     * Overriding with null also makes the inherited bookmark null, since bookmark reads metadata.
     */
    override val metadata: PlaybackConfig.SeekPosition? = null
}
