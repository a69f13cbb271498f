/*
 * Turns timed metadata into programme events and passes changed events to a callback after a
 * delay. handleTimedMetadata parses the metadata, records the current position as the boundary
 * time and launches one coroutine per event. Each coroutine waits the delay the TTML parser
 * derives, then dispatches the event if it differs from the last one. updatePlaybackTime drives
 * the timers. A jump cancels every pending dispatch, while steady playback past the repeat period
 * flushes the callback. handlePlayoutResponse must run first to set the callback; until then,
 * dispatches and flushes reach nothing.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.kodein.di.direct
import org.kodein.di.instance
import app.playback.ProgrammeEvent

public class EventBoundaryDetectorImpl(
    kodein: org.kodein.di.DI,
    eventBoundaryTTMLParser: EventBoundaryTTMLParser,
    eventBoundaryParser: EventBoundaryParser,
    enableEventBoundaryEnforcement: Boolean = false,
    eventBoundaryMaxRepeatPeriod: Long = 7_000L,
) : EventBoundaryController {

    private val ttmlParser: EventBoundaryTTMLParser = eventBoundaryTTMLParser
    private val eventParser: EventBoundaryParser = eventBoundaryParser
    /**
     * Mutable, so setEnforcementEnabled can turn flushing on or off while playback is running.
     */
    private var enforcementEnabled: Boolean = enableEventBoundaryEnforcement
    private var maxRepeatPeriod: Long = eventBoundaryMaxRepeatPeriod
    private var callback: EventBoundaryController.EventBoundaryCallback? = null
    private var containsMandatoryPinEvents: Boolean = false
    private val coroutineJob: Job by kodein.instance()
    /**
     * The named scope is combined with coroutineJob, so cancelChildren on that job cancels every
     * pending queueCallback launched here.
     */
    private val coroutineScope: CoroutineScope = kodein.direct.instance<CoroutineScope>(cl.i_2.a(40281)) + coroutineJob
    /**
     * Starts at 0, so a first update at 5000 ms counts as a jump: pending work is cancelled,
     * timers reset, then firstTimeMillis becomes 5000.
     */
    private var lastPositionMillis: Long = 0
    /**
     * Null until the first update after a reset; it is the fallback reference when no boundary has
     * been recorded.
     */
    private var firstTimeMillis: Long? = null
    /**
     * -1 means no boundary has been recorded since the last reset.
     */
    private var lastBoundaryTimeMillis: Long = -1L
    /**
     * Last dispatched event, kept so a repeated event is not dispatched twice.
     */
    private var lastEventData: ProgrammeEvent? = null
    /**
     * False between onAdBreakStarted and onAdBreakEnded.
     */
    private var active: Boolean = true

    public companion object

    private fun cancelJob(): Unit {
        coroutineJob.cancelChildren()
    }

    private fun isCallbackEnabled(): Boolean {
        // Flushing needs all three: not in an ad break, enforcement on, and mandatory pin events
        // announced by the playout response.
        return active && enforcementEnabled && containsMandatoryPinEvents
    }

    /**
     * Returns false when there is no previous event, so dispatchEvent treats that case on its own.
     * Only presentId and programmeDuration are compared.
     */
    private fun isDifferentEvent(eventData: ProgrammeEvent): Boolean {
        var isDifference: Boolean = false
        if (lastEventData != null) {
            if (eventData.presentId != lastEventData!!.presentId || eventData.programmeDuration != lastEventData!!.programmeDuration) {
                isDifference = true
            }
        }
        return isDifference
    }

    // A move of more than two seconds from the last known position counts as a jump.
    private fun isPositionJump(currentPositionInMillis: Long, referencePlayerPositionInMillis: Long): Boolean {
        // For example, last 10000 and current 12500 differ by 2500, which is a jump; a difference
        // of exactly 2000 is not.
        return Math.abs(referencePlayerPositionInMillis - currentPositionInMillis) > 2000
    }

    /**
     * Measured from the last boundary if one exists, otherwise from the first position seen; false
     * if neither. For example, boundary 10000, period 7000, current 17001 gives true, but 17000
     * gives false.
     */
    private fun isRepeatPeriodElapsed(currentTimeInMilliseconds: Long): Boolean {
        if (lastBoundaryTimeMillis != -1L) {
            return currentTimeInMilliseconds - lastBoundaryTimeMillis > maxRepeatPeriod
        }
        return firstTimeMillis != null && currentTimeInMilliseconds - firstTimeMillis!! > maxRepeatPeriod
    }

    private fun dispatchEvent(eventData: ProgrammeEvent): Unit {
        // The first event after creation or stop is always dispatched.
        if (lastEventData == null) {
            lastEventData = eventData
            callback?.dispatchEvent(eventData, containsMandatoryPinEvents)
        } else if (isDifferentEvent(eventData)) {
            // The old event's own link is cleared before chaining, so each event keeps only one
            // previous event, not a growing chain.
            lastEventData?.previousEvent = null
            eventData.previousEvent = lastEventData
            lastEventData = eventData
            callback?.dispatchEvent(eventData, containsMandatoryPinEvents)
        }
    }

    /**
     * Returns the TTML list if that parser accepts the text. Otherwise, if plain tags are allowed,
     * it returns a list of one event or an empty list. If they are not allowed, it returns null.
     * The caller treats null and empty alike.
     */
    private fun parseMetaData(timedTextMetaData: String, shouldHandlePlainTags: Boolean): List<ProgrammeEvent>? {
        var progEvents: List<ProgrammeEvent>? = null
        if (ttmlParser.canParse(timedTextMetaData)) {
            progEvents = ttmlParser.parse(timedTextMetaData)
        } else if (shouldHandlePlainTags) {
            val parsedEvent: ProgrammeEvent? = eventParser.parseTags(timedTextMetaData)
            if (parsedEvent != null) {
                progEvents = listOf(parsedEvent)
            }
            if (progEvents == null) {
                progEvents = emptyList()
            }
        }
        return progEvents
    }

    // Waits for the delay the TTML parser derives from the event before dispatching it.
    private suspend fun queueCallback(eventData: ProgrammeEvent): Unit {
        // beginTime may be null; it is passed unchanged to the TTML parser.
        val time: String? = eventData.beginTime
        val positionMilis: Long = ttmlParser.getPositionMillis(time)
        delay(positionMilis)
        dispatchEvent(eventData)
    }

    private fun resetTimers(): Unit {
        firstTimeMillis = null
        this.lastBoundaryTimeMillis = -1L
    }

    private fun recordBoundaryTime(): Unit {
        // Uses the position last reported by updatePlaybackTime, not any time inside the metadata.
        lastBoundaryTimeMillis = lastPositionMillis
    }

    public override fun onAdBreakEnded(): Unit {
        active = true
        // Repeat timing restarts after the ad break, so the break's length does not count toward
        // the period.
        resetTimers()
    }

    public override fun handleTimedMetadata(timedTextMetaData: String, shouldHandlePlainTags: Boolean): Unit {
        val progEvents: List<ProgrammeEvent>? = parseMetaData(timedTextMetaData, shouldHandlePlainTags)
        if (progEvents != null && progEvents.isNotEmpty()) {
            // One boundary time per batch, recorded before any event is scheduled.
            recordBoundaryTime()
            (progEvents as Iterable<ProgrammeEvent>).forEach { event -> coroutineScope.launch { queueCallback(event) } }
        }
    }

    public override fun handlePlayoutResponse(callback: EventBoundaryController.EventBoundaryCallback?, containsMandatoryPinEvents: Boolean): Unit {
        // Replaces any earlier callback; passing null disables both dispatch and flush.
        this.callback = callback
        this.containsMandatoryPinEvents = containsMandatoryPinEvents
    }

    public override fun onAdBreakStarted(): Unit {
        // Only flushing stops; already queued dispatches still run during the break.
        active = false
    }

    public override fun updatePlaybackTime(currentTimeInMilliseconds: Long): Unit {
        // Compared against the previous position before lastPositionMillis is overwritten at the
        // end.
        if (isPositionJump(currentTimeInMilliseconds, lastPositionMillis)) {
            cancelJob()
            resetTimers()
        } else if (isCallbackEnabled() && isRepeatPeriodElapsed(currentTimeInMilliseconds)) {
            callback?.flush()
        }
        if (firstTimeMillis == null) {
            // After a jump resets the timers, the new position becomes the reference here.
            firstTimeMillis = currentTimeInMilliseconds
        }
        lastPositionMillis = currentTimeInMilliseconds
    }

    public fun isEnforcementEnabled(): Boolean {
        return enforcementEnabled
    }

    public fun setEnforcementEnabled(enabled: Boolean): Unit {
        enforcementEnabled = enabled
    }

    public override fun stop(): Unit {
        // Clearing the last event makes the next dispatched event count as the first.
        lastEventData = null
        cancelJob()
        resetTimers()
        lastPositionMillis = 0L
    }
}
