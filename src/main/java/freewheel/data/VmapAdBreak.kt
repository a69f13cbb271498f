/*
 * Holds one VMAP ad break made of parsed VAST ads and converts it into the player's simple ad
 * break. mergeRawAdBreak folds in the raw break's id, start offset, tracking events and pod
 * position, and adds up the durations of the ads already assigned. toAdBreak then drops unplayable
 * ads for the given insertion type before mapping each one.
 */
package freewheel.data

import ads3.AdBreakData
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPlacementMode
import ads3.AdPodPosition
import ads3.AdSource
import ads3.CompanionRenderMode
import com.sky.core.player.addon.common.metadata.AdBreak
import com.sky.core.player.addon.common.metadata.TrackingEvent
import strings.StringDecoder

data class VmapAdBreak(
    var identifier: String = StringDecoder.decode(22831),
    val trackingEvents: MutableList<TrackingEvent> = mutableListOf(),
    var ads: List<VastAdData> = emptyList(),
    var totalDuration: Long = 0L,
    var positionWithinStream: AdPodPosition? = null,
    var startTime: Long = 0L
) {
    fun toAdBreak(
        origin: AdInsertionInfo = AdInsertionInfo(
            AdInsertionType.CSAI,
            AdSource.Freewheel
        )
    ): AdBreakData.SimpleAdBreak {
        return AdBreakData.SimpleAdBreak(
            identifier = identifier,
            ads = ArrayList(filterByOrigin(ads, origin).map(VastAdData::toAdData)),
            totalDuration = totalDuration,
            positionWithinStream = positionWithinStream,
            playerType = AdPlacementMode.Separate,
            streamType = CompanionRenderMode.Separate,
            startTime = startTime,
            eventSource = origin
        )
    }

    private fun filterByOrigin(
        adList: List<VastAdData>,
        origin: AdInsertionInfo
    ): List<VastAdData> {
        // CSAI ads need both a stream URL and a positive duration; other types only need a
        // positive duration, so an ad with a null URL survives there.
        return if (origin.type == AdInsertionType.CSAI) {
            adList.filter { ad ->
                ad.streamUrl != null && ad.duration > 0L
            }
        } else {
            adList.filter { ad ->
                (ad.duration > 0L)
            }
        }
    }

    /**
     * Assign ads before calling this, because their durations are added to totalDuration rather
     * than replacing it; a second call counts them again and appends the tracking events again.
     */
    fun mergeRawAdBreak(vmapRawAdBreak: AdBreak, totalCount: Int) {
        vmapRawAdBreak.breakId?.let {
            identifier = it
        }

        this.ads.forEach {
            this.totalDuration += it.duration
        }

        this.startTime = vmapRawAdBreak.timeOffsetMillis

        vmapRawAdBreak.trackingList.forEach {
            this.trackingEvents.add(it)
        }

        // sourceId is taken as one-based, so "3" gives index 2; a missing sourceId gives index 0.
        val index = vmapRawAdBreak.sourceId?.toInt()?.minus(1) ?: 0
        this.positionWithinStream = AdPodPosition(
            index,
            totalCount,
            type = vmapRawAdBreak.breakPosition
        )
    }
}
