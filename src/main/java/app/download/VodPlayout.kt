package app.download

import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * The playout of an on-demand asset (VOD and clips), as PlayoutResponse.createFromUrls builds it;
 * the same fields as the other playout kinds, starting from the given bookmark.
 */
data class VodPlayout(
    override var session: PlaybackConfig.StreamSession,
    override val protection: PlaybackConfig.LicenseRequest,
    override val asset: PlaybackConfig.EndpointConfig? = null,
    override val heartbeat: PlaybackConfig.HeartbeatConfig? = null,
    override val thirdPartyData: PlaybackConfig.AnalyticsConfig? = null,
    override val bookmark: PlaybackConfig.SeekPosition? = null,
    override val contentId: String? = null,
    override val serviceKey: String? = null,
    override val containsMandatoryPinEvents: Boolean = false,
    override val nielsenTrackingType: PlaybackConfig.ProtectionType? = null,
    override val adInstructions: PlaybackConfig.AdSettings? = null,
    val rating: String? = null,
) : PlayoutResponse() {
    override val playbackType: PlaybackType = PlaybackType.VOD
}
