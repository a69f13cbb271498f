/*
 * Times the stages of a video start from queued events and turns them into per-class durations
 * plus a text summary. log appends each event and records the gap since the first event of its
 * class; setPrefetchEvents maps prefetched session stages to event classes; flush zeroes those
 * prefetched spans, sums first-to-last spans per class, reports each class's share, then clears
 * the queues. Each entry point launches undispatched on one scope and does its work under one
 * mutex, so calls run in lock order. Results are read back through label and groups.
 */
package com.sky.core.player.sdk.log

import android.annotation.SuppressLint
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.log.Event.AddonEventWrapper
import com.sky.core.player.sdk.log.Event.AdsRequestEvent
import com.sky.core.player.sdk.log.Event.DrmStatusEvent
import com.sky.core.player.sdk.log.Event.MonitoringEvent2
import com.sky.core.player.sdk.log.Event.OvpRequestEvent
import com.sky.core.player.sdk.log.Event.SessionEvent
import com.sky.core.player.sdk.sessionController.SessionStage
import com.sky.core.player.sdk.sessionController.SessionStage.ActivatingDrm
import com.sky.core.player.sdk.sessionController.SessionStage.AddonManagerInitStart
import com.sky.core.player.sdk.sessionController.SessionStage.FetchingAds
import com.sky.core.player.sdk.sessionController.SessionStage.MakingPlayoutRequest
import com.sky.core.player.sdk.util.exceptionHandler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Queue
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Concrete implementation of the VideoStartupTimer responsible for timing events related to video startup
 */
class VideoStartupTimerImpl(kodein: DI) : VideoStartupTimer {

    /**
     * Adding a SupervisorJob replaces the injected scope's Job, so an exception in one launch does
     * not cancel the other launches.
     */
    private val scope: CoroutineScope = kodein.direct
        .instance<CoroutineScope>(tag = cl.i_2.a(19703)) + SupervisorJob()

    /**
     * Guards events, prefetchedEventTypes and summary, which are plain fields; every access to
     * them happens inside withLock.
     */
    private val mutex = Mutex()
    /**
     * A ConcurrentHashMap lets groups iterate it without the mutex while a coroutine writes to it.
     */
    private var durations: MutableMap<String, Long> = ConcurrentHashMap()
    private val events: Queue<Event> = LinkedList<Event>()
    /**
     * Filled by setPrefetchEvents, read by assignDurations and cleared at the end of a flush that
     * found events.
     */
    private val prefetchedEventTypes: Queue<Class<out Event>> = LinkedList<Class<out Event>>()
    /**
     * Stays null until a flush runs with a non-empty queue.
     */
    private var summary: String? = null

    override val label: String?
        get() = summary

    override val groups: List<TimedGroup>
        get() = durations.map { TimedGroup(it.key, it.value) }

    /**
     * The callback runs while the lock is still held, even when there were no events, in which
     * case summary and durations are left as they were.
     */
    override fun flush(callback: () -> Unit) {
        scope.launch(context = exceptionHandler, start = CoroutineStart.UNDISPATCHED) {

            mutex.withLock {
                // Must run before the sums below so that prefetched stages add nothing to them.
                assignDurations()
                if (events.isNotEmpty()) {

                    val totalDuration = computeSpan(SessionEvent::class.java)
                    val accumulatedDuration = computeSumDuration(MonitoringEvent2::class.java)
                    // Example: session events spanning 5000 ms with monitoring spans summing to
                    // 3200 ms give 1800 ms unaccounted.
                    val unaccountedDuration = totalDuration - accumulatedDuration

                    val description = StringBuilder(
                        "${cl.i_2.a(13426)}${formatTimestamp(timestamp = unaccountedDuration)}\n"
                    ).apply {

                        val nonLifeCycleEvents = events.filter {
                            it !is SessionEvent && it !is MonitoringEvent2
                        }
                        // One representative per class, so each class appears once in the summary.
                        val classes = nonLifeCycleEvents.distinctBy { event -> event.javaClass }

                        // The denominator covers only these non-lifecycle classes, not the session
                        // span.
                        val sum: Int = classes.sumOf { event -> computeSumDuration(event::class.java).toInt() }

                        classes.forEach { event ->
                            val duration = computeSumDuration(eventClass = event::class.java)
                            // Example: a class total of 300 ms out of a 1200 ms sum gives 25.
                            val percentage: Long = computePercentage(delta = duration, accumulatedTotal = sum)
                            append(
                                event.className + cl.i_2.a(13428) + formatTimestamp(timestamp = duration) +
                                    cl.i_2.a(13429) + percentage + cl.i_2.a(13430)
                            )
                        }

                        append(cl.i_2.a(13431) + formatTimestamp(timestamp = accumulatedDuration))
                    }.toString()

                    CvLogger.debug(tag = cl.i_2.a(13432), message = { description })
                    summary = description

                    // These two fixed keys are rewritten on every flush; per-class keys written by
                    // log are never removed because durations is not cleared.
                    durations[cl.i_2.a(13433)] = accumulatedDuration
                    durations[cl.i_2.a(13434)] = unaccountedDuration
                    // Both queues restart empty, so the prefetched stages have to be set again for
                    // the next measurement.
                    events.clear()
                    prefetchedEventTypes.clear()
                }
                callback.invoke()
            }
        }
    }

    /**
     * Adds to the types already queued rather than replacing them.
     */
    override fun setPrefetchEvents(prefetchedEvents: Queue<SessionStage>) {
        scope.launch(context = exceptionHandler, start = CoroutineStart.UNDISPATCHED) {

            mutex.withLock {

                // Stages with no matching event class become null and are dropped.
                prefetchedEvents.mapNotNull(::phaseToEventClass)
                    .apply { prefetchedEventTypes.addAll(this) }
            }
        }
    }

    override fun log(event: Event) {
        scope.launch(context = exceptionHandler, start = CoroutineStart.UNDISPATCHED) {

            mutex.withLock {

                // Offered first, so events.first() exists and the first event of a session gets a
                // vstDuration of 0.
                events.offer(event)

                try {
                    // Time since the first queued event
                    val vstDuration = event.elapsedTime - events.first().elapsedTime

                    // Time since the first queued event of the same class
                    val previousEvents = events.firstOrNull { it.javaClass === event.javaClass }
                    // The search can find the event just offered, which gives 0; example: an
                    // earlier OvpRequestEvent at 1000 ms and this one at 1400 ms give 400.
                    val elapsedTime = if (previousEvents != null) {
                        event.elapsedTime - previousEvents.elapsedTime
                    } else {
                        0L
                    }

                    // Uses the wall-clock timestamp, while the durations come from elapsedTime.
                    val time = localTimeFormat.format(Date(event.timestamp))

                    CvLogger.debug(tag = cl.i_2.a(13389)) {
                        (event.className + " " + event.eventName + cl.i_2.a(23096) + time + cl.i_2.a(23097) +
                            formatTimestamp(timestamp = elapsedTime) + cl.i_2.a(23098) +
                            formatTimestamp(timestamp = vstDuration) + cl.i_2.a(23099)).trimIndent()
                    }
                    // Only positive gaps are stored, so the first event of a class leaves any
                    // existing entry for its className untouched.
                    if (elapsedTime > 0) {
                        durations[event.className] = elapsedTime
                    }

                } catch (e: Exception) {

                    // The error is logged rather than rethrown, and the event stays queued.
                    CvLogger.error(tag = cl.i_2.a(13390), throwable = e) { cl.i_2.a(22955) }
                }
            }
        }
    }

    /**
     * Only these four stages have a matching event class.
     */
    private fun phaseToEventClass(phase: SessionStage): Class<out Event>? {
        return when (phase) {
            AddonManagerInitStart -> AddonEventWrapper::class.java
            MakingPlayoutRequest -> OvpRequestEvent::class.java
            ActivatingDrm -> DrmStatusEvent::class.java
            FetchingAds -> AdsRequestEvent::class.java
            else -> null
        }
    }

    /**
     * Durations are formatted as epoch milliseconds in utcTimeFormat's time zone; event times in
     * log use localTimeFormat instead.
     */
    private fun formatTimestamp(timestamp: Long) = utcTimeFormat.format(Date(timestamp))

    /**
     * Returns 0 when the total is 0 instead of dividing by it.
     */
    private fun computePercentage(delta: Long, accumulatedTotal: Int): Long =
        if (accumulatedTotal == 0) 0
        else {
            val x: Double = delta.toDouble() / accumulatedTotal * 100
            if (x.isNaN()) 0 else x.roundToLong()
        }

    // Sums the spans from each first event to the following last events of the given class
    private fun computeSumDuration(eventClass: Class<out Event>): Long {

        // Example: first at 100 and last at 350, then first at 500 and last at 620, sum to 250 +
        // 120 = 370. A last with no earlier first is skipped. start is not reset after a last, so
        // a second last adds its own span from the same first.
        val sublist = validatedEvents(eventsOfClass(eventClass = eventClass))
        var sum = 0L
        if (sublist != null) {
            var start: Long? = null
            for (event in sublist) {
                if (event.isFirst) {
                    start = event.elapsedTime
                    continue
                }
                if (event.isLast && start != null) {
                    sum += event.elapsedTime - start
                }
            }
        }
        return sum
    }

    // Span of the whole queue, provided the given class has distinct first and last events
    private fun computeSpan(eventClass: Class<out Event>): Long {
        // The class only acts as a gate; the result is the span of the whole queue, and 0 when the
        // gate fails.
        return validatedEvents(
            eventsOfClass(eventClass = eventClass))?.let { _ ->
            events.last().elapsedTime - events.first().elapsedTime
        } ?: 0
    }

    /**
     * For each prefetched stage, the last event of each className takes the first event's
     * elapsedTime, so that stage adds zero to the per-class sums. This runs inside the flush
     * coroutine, while the mutex is held.
     */
    private fun assignDurations() {
        // Only the earliest isLast event in each className group is rewritten, so any later
        // first/last pairs in that group still add their spans.
        prefetchedEventTypes.forEach { clazz ->
            eventsOfClass(clazz).groupBy { it.className }.forEach { (_, events) ->

                events.firstOrNull { it.isFirst }?.elapsedTime?.let { first ->
                    events.firstOrNull { it.isLast }?.elapsedTime = first
                }
            }
        }
    }

    /**
     * Matches the exact class, so subclasses of eventClass are not included.
     */
    private fun eventsOfClass(eventClass: Class<out Event>) = events.filter { it.javaClass == eventClass }

    companion object {

        @JvmField
        val LEGACY_TAG: String? = null

        @JvmField
        val LEGACY_NAME: String? = null

        /**
         * A single instance held by the companion and shared by every VideoStartupTimerImpl.
         */
        @SuppressLint("SimpleDateFormat")
        private val localTimeFormat = SimpleDateFormat(cl.i_2.a(19700))

        @SuppressLint("SimpleDateFormat")
        private val utcTimeFormat: SimpleDateFormat = SimpleDateFormat(cl.i_2.a(19700)).apply {
            timeZone = TimeZone.getTimeZone(cl.i_2.a(19701))
        }

        /**
         * Null when the list is empty or its first and last entries are equal, as with a single
         * event; callers then count the span as 0.
         */
        private fun validatedEvents(events: List<Event>): List<Event>? {
            return if (events.isEmpty() || events.first() == events.last()) null else events
        }

        /**
         * Returns the shared formatter itself, so changes made by a caller affect this class's own
         * formatting.
         */
        val utcFormat: SimpleDateFormat
            get() = utcTimeFormat

        val localFormat: SimpleDateFormat
            get() = localTimeFormat
    }
}
