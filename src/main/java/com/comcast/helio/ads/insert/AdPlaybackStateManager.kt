package com.comcast.helio.ads.insert

internal class AdPlaybackStateManager(var adPlaybackStateHolder: AdPlaybackStateHolder) {

    /**
     * Example: ads of 4,000,000 and 6,000,000 with a seek to 5,000,000. The first ad is skipped
     * and 1,000,000 goes to seekContentTo. If the position covers every ad, all of them are
     * skipped and no content seek happens.
     */
    fun seekWithinGroup(adGroupIndex: Int, seekPositionInAdGroupUs: Long) {
        var remainingPositionUs = seekPositionInAdGroupUs
        for ((adIndexInAdGroup, adDuration) in adPlaybackStateHolder.getAdDurationsUs(adGroupIndex).withIndex()) {
            when {
                remainingPositionUs < adDuration -> {
                    adPlaybackStateHolder.seekContentTo(remainingPositionUs)
                    break
                }
                else -> {
                    remainingPositionUs -= adDuration
                    adPlaybackStateHolder.markAdAsSkipped(adGroupIndex, adIndexInAdGroup)
                }
            }
        }
    }

    /**
     * @return the summed durations of all ad groups.
     */
    fun getTotalDurationUs() = (0 until adPlaybackStateHolder.getAdGroupCount()).map {
        adPlaybackStateHolder.getAdDurationsUs(it).sumLongArray()
    }.sum()

    /**
     * @return the duration of the ads preceding the given ad in its ad group, or 0 if either index is unset.
     */
    fun durationBeforeAd(adGroupIndex: Int, adIndexInAdGroup: Int): Long {
        var durationUs = 0L
        // -1 in either index means no current ad, so the result is 0.
        if (adGroupIndex != -1 && adIndexInAdGroup != -1) {
            val adDurationsUs = adPlaybackStateHolder.getAdDurationsUs(adGroupIndex)
            for (index in 0 until adIndexInAdGroup) {
                durationUs += adDurationsUs[index]
            }
        }
        return durationUs
    }

    /**
     * @return the summed ad durations of the ad groups placed before the given content position.
     */
    fun durationOfAdGroupsBefore(contentPositionUs: Long): Long {
        var durationUs = 0L
        // Strictly less than, so a group placed exactly at the content position is not counted.
        adPlaybackStateHolder.durationsUs
            .filter { it < contentPositionUs }
            .forEachIndexed { index, _ ->
                durationUs += adPlaybackStateHolder.getAdDurationsUs(index).sumLongArray()
            }
        return durationUs
    }

    fun skipAllAdsInGroup(groupIndex: Int) {
        // Ads already in state 4 pass through markAdAsSkipped unchanged.
        for (adIndexInAdGroup in 0 until adPlaybackStateHolder.getAdCount(groupIndex)) {
            adPlaybackStateHolder.markAdAsSkipped(groupIndex, adIndexInAdGroup)
        }
    }
}
