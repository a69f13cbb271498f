/*
 * Turns ad break data into playhead triggers: breaks with no ads become point triggers that call
 * the listeners' ad break callbacks, and a break whose ads are all watched becomes a trigger that
 * seeks the player past it.
 */
package com.sky.core.player.sdk.trigger

import ads3.AdBreakData
import ads3.AdWatchState
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener

internal object PlayheadTriggerFactory {

    private fun hasValidDuration(adBreak: AdBreakData) = adBreak.cueDuration?.let { it > 0 } ?: false

    private fun AdBreakData.toLinearEmptyAdBreakTrigger(
        listeners: List<PlayerEventListener>,
    ): PlayheadTrigger {
        // Fires after the break, using cue duration when present and total duration otherwise;
        // start 10000 with cue 30000 gives 40000.
        val startTime = inStreamStartTime + (cueDuration ?: totalDuration)
        return PointTrigger(startTime) {
            listeners.forEach { listener ->
                listener.onAdBreakStarted2(this)
            }
        }
    }

    private fun AdBreakData.toVodEmptyAdBreakTrigger(
        isLive: Boolean,
        listeners: List<PlayerEventListener>,
    ): PlayheadTrigger {
        val startTime = inStreamStartTime
        return PointTrigger(startTime) {
            listeners.forEach { listener ->
                listener.onAdBreakEnded2(this)
                // On VOD this one point both ends and restarts the break; on live it only ends it,
                // and the start comes later from the linear trigger.
                if (!isLive) {
                    listener.onAdBreakStarted2(this)
                }
            }
        }
    }

    fun toTriggers(
        isLive: Boolean,
        listeners: List<PlayerEventListener>,
        adBreaks: List<AdBreakData>,
    ): List<PlayheadTrigger> {
        return adBreaks.filter { it.ads.isEmpty() }.run {
            flatMap {
                val triggers = mutableListOf<PlayheadTrigger>()
                // Live breaks without a positive cue duration yield no triggers.
                it.takeIf { !isLive || hasValidDuration(it) }
                    ?.let {
                        triggers.add(it.toVodEmptyAdBreakTrigger(isLive, listeners))
                        it.takeIf { isLive }?.let {
                            triggers.add(it.toLinearEmptyAdBreakTrigger(listeners))
                        }
                    }
                triggers
            }
        }
    }

    // When every ad in the break has been watched, the playhead is forced to seek forward beyond the start of the break.
    fun toAdBreakEndTrigger(
        playerEngineItem: Player?,
        adBreak: AdBreakData,
    ): PlayheadTrigger? {
        // A break with no ads also passes, since all is true on an empty list.
        if (adBreak.ads.all { it.status == AdWatchState.Watched }) {
            return adBreak.startTime.let { startTime ->
                val seekTime = startTime + 2100
                // With a start of 60000, the trigger is built from 58950 and 62100, which is also
                // the seek target.
                TimeWindowTrigger(startTime - 1050, seekTime) {
                    playerEngineItem?.seekTo(seekTime, true)
                }
            }
        }
        return null
    }
}
