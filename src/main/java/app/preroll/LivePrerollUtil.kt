package app.preroll

import ads.tracking.AdsConfiguration
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions2.Companion.orDefault
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.util.JsonConfig
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixTrackingResponse
import strings.StringDecoder
import freewheel.data.VmapAdBreak
import ads3.AdBreakData
import ads3.AdBreakType
import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * Helpers for the live preroll eligibility check and for loading RalneTix avails.
 */
class LivePrerollUtil {
    /**
     * In isLivePreroll a null sessionOptions gives false, because only an explicit true flag
     * passes the final check.
     */
    companion object {
        private val tag: String? = null

        init {
            StringDecoder.a(LivePrerollUtil::class.java, 151)
        }

        /**
         * A live stream whose ad breaks are all prerolls: the session plays them before the
         * stream and schedules no mid-rolls.
         */
        fun isPrerollOnlyLive(adBreaks: List<AdBreakData>, playbackType: PlaybackType): Boolean =
            PlaybackType.isLive(playbackType) && adBreaks.isNotEmpty() &&
                adBreaks.all { it.positionWithinStream?.type == AdBreakType.PreRoll }

        /** Eligibility check for live preroll. */
        fun isLivePreroll(
            sessionOptions: AdsConfiguration?,
            playoutResponse: CommonPlayoutResponseData,
        ): Boolean =
            playoutResponse.playbackType == CommonPlaybackType.SingleLiveEvent &&
                playoutResponse.adInstructions.orDefault().daiPreRollEnabled &&
                sessionOptions?.livePrerollEnabled == true

        /**
         * Parses + maps RalneTix tracking JSON to per-avail [VmapAdBreak]s.
         * Returns null when the JSON is absent or malformed or no avails can be produced.
         */
        fun loadAvails(
            livePrerollJson: VideoAdsConfigurationResponse.LivePrerollJsonHolder?,
            platformName: String,
            logger: Logger2,
        ): List<VmapAdBreak>? =
            parseResponse(livePrerollJson, logger)?.let { toAvails(it, platformName) }

        /** Returns null when the JSON is absent or malformed. */
        private fun parseResponse(
            livePrerollJson: VideoAdsConfigurationResponse.LivePrerollJsonHolder?,
            logger: Logger2,
        ): RalneTixTrackingResponse? =
            livePrerollJson?.let {
                // Only this serialization exception type becomes null; any other exception from
                // decoding reaches the caller.
                try {
                    JsonConfig.json.decodeFromString<RalneTixTrackingResponse>(
                        it.livePrerollJson,
                    )
                } catch (error: kotlinx.serialization.SerializationException) {
                    logger.error(StringDecoder.a(34498))
                    // Null here makes loadAvails return null, so malformed JSON ends the same way
                    // as absent JSON.
                    null
                }
            }

        /**
         * Each avail maps to one VmapAdBreak in list order. An empty list becomes null, so callers
         * never get an empty list.
         */
        private fun toAvails(
            livePreroll: RalneTixTrackingResponse,
            platformName: String,
        ): List<VmapAdBreak>? =
            livePreroll.avails
                .map { avail -> avail.toAdBreak(platformName) }
                .ifEmpty { null }
    }
}
