package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.util.replaceMatching
import strings.StringDecoder

/**
 * Manages ad break instances, ensuring that only server-side ad breaks are managed by
 * this instance.
 */
class SSAIAdBreakManagerImpl : AdBreakWatcher {
    // Written directly by clear() and markWatched(), bypassing validation and logging
    private var adBreakList: List<AdBreakData> = emptyList()

    /**
     * Provides the current list of ad breaks managed by this instance
     *
     * The list is set through by providing a list of ad breaks to the setter.
     * Note: all elements in the list provided to the setter must be of type `AdBreakData.OffsetAdBreak`.
     */
    override var adBreaks: List<AdBreakData>
    get() = adBreakList
    set(value) {
        // Validation runs first, so a rejected list throws before the current list is replaced.
        validateAdBreaks(value)

        adBreakList = value

        CvLogger.debug(TAG) {
            "${StringDecoder.decode(37771)}${describeAll(adBreakList)}"
        }
    }

    override fun clear() {
        adBreakList = emptyList()
    }

    override fun markWatched(watchedAdBreak: AdBreakData) {
        // Matches on identifier rather than equality, so a watched copy with changed fields still
        // replaces its entry.
        adBreakList = adBreakList.replaceMatching(watchedAdBreak) { it.identifier == watchedAdBreak.identifier }
    }

    companion object {
        @JvmField
        val TAG: String = StringDecoder.decode(33745)
    }

    private fun validateAdBreaks(adBreaks: List<AdBreakData>) {
        adBreaks.forEach {
            // One non-server-side break fails the whole list with IllegalArgumentException; an
            // empty list passes.
            require(it is AdBreakData.OffsetAdBreak) {
                "${javaClass.simpleName}${StringDecoder.decode(33742)}"
            }
        }
    }
}
