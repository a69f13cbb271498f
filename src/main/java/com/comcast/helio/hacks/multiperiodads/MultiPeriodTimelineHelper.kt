/*
 * Splits one ad playback state that covers all ads into one state per partial info, so each period
 * gets its own. For each info it builds a state from that info's start times and durations. It
 * then turns the leading empty groups into played placeholders, copies the remaining groups from
 * the full state at the same group index, and carries over the resume position. fitsAdGroupCounts
 * checks beforehand that the full state has enough groups for every info.
 */
package com.comcast.helio.hacks.multiperiodads

import androidx.media3.common.AdPlaybackState

class MultiPeriodTimelineHelper internal constructor(private val partialAdPlaybackStateInfos: List<PartialAdPlaybackStateInfo>) {
    /**
     * Each placeholder group gets one ad with an empty URI, marked played. The count is set first
     * so that ad index 0 exists for the next two calls.
     */
    private fun fillEmptyAdGroups(adPlaybackState: HelioAdPlaybackState, numberOfEmptyAdGroups: Int) {
        for (adGroupIndex in 0 until numberOfEmptyAdGroups) {
            adPlaybackState.setAdCount(adGroupIndex, 1)
            adPlaybackState.clearAdUri(adGroupIndex, 0)
            adPlaybackState.markAdPlayed(adGroupIndex, 0)
        }
    }

    private fun copyAdGroups(
        allAdsPlaybackState: HelioAdPlaybackState, partialAdPlaybackState: HelioAdPlaybackState,
        numberOfEmptyAdGroups: Int, totalNumberOfAds: Int
    ) {
        // Group indices are shared, so partial group i copies full group i and the full state
        // needs at least totalNumberOfAds groups. Example: with numberOfEmptyAdGroups 2 and three
        // start times, only group 2 is copied.
        for (adGroupIndex in numberOfEmptyAdGroups until totalNumberOfAds) {
            partialAdPlaybackState.setAdCount(adGroupIndex, allAdsPlaybackState.getAdCount(adGroupIndex))
            allAdsPlaybackState.getAdUris(adGroupIndex).forEachIndexed { adIndexInAdGroup, uri ->
                partialAdPlaybackState.setAdUri(
                    adGroupIndex,
                    adIndexInAdGroup,
                    uri
                )
                // Only played and errored states are copied; available ads keep the state the new
                // group starts with.
                when (allAdsPlaybackState.getAdState(adGroupIndex, adIndexInAdGroup)) {
                    AdState.PLAYED -> partialAdPlaybackState.markAdPlayed(adGroupIndex, adIndexInAdGroup)
                    AdState.ERRORED -> partialAdPlaybackState.markAdErrored(adGroupIndex, adIndexInAdGroup)
                    else -> {}
                }
            }
        }
    }

    fun createAdPlaybackStates(adsId: Any, adPlaybackState: HelioAdPlaybackState): List<HelioAdPlaybackState> {
        return partialAdPlaybackStateInfos.map { partial ->
            val partialAdPlaybackState = HelioAdPlaybackState(adsId, partial.startTimesUs.toLongArray())
            partialAdPlaybackState.setDurationsUs(partial.durationsUs)
            fillEmptyAdGroups(partialAdPlaybackState, partial.numberOfEmptyAdGroups)
            copyAdGroups(
                adPlaybackState, partialAdPlaybackState, partial.numberOfEmptyAdGroups,
                partial.startTimesUs.size
            )
            partialAdPlaybackState.setResumePositionUs(adPlaybackState.resumePositionUs)
            partialAdPlaybackState
        }
    }

    fun fitsAdGroupCounts(adPlaybackState: AdPlaybackState): Boolean {
        return partialAdPlaybackStateInfos.all { it.startTimesUs.size <= adPlaybackState.adGroupCount }
    }
}
