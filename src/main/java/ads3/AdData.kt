/*
 * Describes a single ad: its identity, duration, playback status, position in its pod, tracking
 * and verification data, and optional metadata extensions from which further identifiers are
 * derived.
 */
package ads3

import com.sky.core.player.addon.common.metadata.AdExtension
import com.sky.core.player.addon.common.metadata.ContentLink
import com.sky.core.player.addon.common.metadata.AdMetadata
import com.sky.core.player.addon.common.metadata.MetadataValue

/**
 * Equality covers every constructor property, including the mutable status, so indexOf lookups
 * such as the one in getAdPositionOffset match an ad only when its status also agrees; duration is
 * what that function sums to find offsets within a break.
 */
data class AdData(
    val name: String?,
    val identifier: String,
    val advertiser: String?,
    val duration: Long,
    val system: String? = null,

    val streamUrl: String? = null,
    var status: AdStatus,
    val positionWithinAdBreak: AdPodPosition?,
    val streamFormat: String? = null,
    val clickUrl: String? = null,

    val skipOffset: Long? = null,
    val adTagUrl: String? = null,
    val creativeId: String? = null,
    val creativeAdId: String? = null,

    val adVerificationData: List<OmidVerification> = emptyList(),

    val convivaAdInsights: AdMetadata? = null,
    val huluCCR: MetadataValue? = null,
    val extensions: List<AdExtension> = emptyList(),
    val brightlineData: ContentLink? = null,
) {
    /**
     * Prints only selected fields plus the derived programmaticAdId, so streamUrl, clickUrl and
     * the other properties never appear in this text.
     */
    override fun toString(): String =
        StringBuilder(cl.i_2.a(37201)).append(identifier).append(cl.i_2.a(37202)).append(name)
            .append(cl.i_2.a(37203)).append(duration).append(cl.i_2.a(37204)).append(creativeId)
            .append(cl.i_2.a(37205)).append(creativeAdId).append(cl.i_2.a(37206)).append(programmaticAdId)
            .append(cl.i_2.a(37207)).append(convivaAdInsights).append(cl.i_2.a(37208)).append(adVerificationData)
            .toString()
}
