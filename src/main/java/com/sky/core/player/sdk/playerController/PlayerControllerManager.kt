/*
 * Keeps a registry of active player controllers, each stored with its session item, a start time
 * and the stack trace from where it was added. maintainInstanceCache adds an entry and, once the
 * count reaches the configured threshold, logs the registry and passes a copy of it to the
 * configured listener. unregisterController drops every entry for a controller. The list is shared
 * state and is changed only while its own monitor is held.
 */
package com.sky.core.player.sdk.playerController

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvLogger.LogPriority
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.SessionItem
import org.kodein.di.DI
import org.kodein.di.instance
import strings.StringDecoder
import timing.TimeRange
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PlayerControllerManager(kodein: DI) {
    private val timeRange: TimeRange by kodein.instance()

    /**
     * Read from the configuration on first use. If there is no manager config, this stays null and
     * the threshold check is never made.
     */
    private val maxThreshold: Int? by lazy { configuration.playerControllerManagerConfig?.maxThreshold }

    private val listener: ActiveControllersListener? by lazy { configuration.playerControllerManagerConfig?.listener }

    private val configuration: PlayerConfiguration2 by kodein.instance()

    /**
     * Entries are added without checking for duplicates, so the same controller can appear more
     * than once.
     */
    private val activePlayerControllers: MutableList<ControllerEntry> = ArrayList()

    data class ControllerEntry(
        val playerController: PlayerController,
        val sessionItem: SessionItem,
        val startedAt: Long,
        val stacktrace: List<StackTraceElement>
    ) {
        override fun toString(): String {
            val builder = StringBuilder(StringDecoder.decode(14889))
            builder.append(playerController)
            builder.append(StringDecoder.decode(14890))
            builder.append(sessionItem)
            builder.append(StringDecoder.decode(14891))
            builder.append(startedAt)
            builder.append(StringDecoder.decode(14892))
            builder.append(stacktrace)
            builder.append(')')
            return builder.toString()
        }
    }

    /**
     * Receives a copy taken under the lock, so later changes to the registry do not show in the
     * list it is given.
     */
    interface ActiveControllersListener {
        fun onActiveControllersChanged(activePlayerControllers: List<ControllerEntry>)
    }

    data class ThresholdConfig(
        val maxThreshold: Int,
        val listener: ActiveControllersListener
    ) {
        override fun toString(): String {
            val builder = StringBuilder(StringDecoder.decode(14917))
            builder.append(maxThreshold)
            builder.append(StringDecoder.decode(14918))
            builder.append(listener)
            builder.append(')')
            return builder.toString()
        }
    }

    /**
     * A new formatter is built on each call, using the default locale and a fixed time zone.
     */
    private fun formatTimestamp(timestamp: Long): String {
        val locale = Locale.getDefault()
        val pattern = StringDecoder.decode(12388)
        val format: DateFormat = SimpleDateFormat(pattern, locale)
        format.timeZone = TimeZone.getTimeZone(StringDecoder.decode(12389))
        return format.format(Date(timestamp))
    }

    // Logs the newly added controller and, if present, every other active controller.
    private fun logActivePlayerControllers(payload: ControllerEntry): ControllerEntry {
        // Entries are matched by controller equality, so repeat registrations of the payload's own
        // controller are left out as well.
        val others = activePlayerControllers.filter { it.playerController != payload.playerController }

        // This is only called when maxThreshold is non-null. With a threshold of 3, the third
        // entry logs at INFO and the fourth logs at ERROR, because size must strictly exceed the
        // threshold.
        val (message, priority) = if (activePlayerControllers.size > maxThreshold!!) {
            StringDecoder.decode(12390) to LogPriority.ERROR
        } else {
            StringDecoder.decode(12391) to LogPriority.INFO
        }
        CvLogger.logWithPriority(priority, StringDecoder.decode(12392)) {
            StringBuilder(StringDecoder.decode(14797))
                .append(payload.playerController.hashCode())
                .append(StringDecoder.decode(14798))
                .append(payload.sessionItem)
                .append(' ')
                .append(message)
                .append(StringDecoder.decode(14799))
                .append(maxThreshold)
                .toString()
        }

        if (others.isNotEmpty()) {
            // Builds one line listing each other controller's hash and its formatted start time.
            var details = others.size.toString() + StringDecoder.decode(12393)
            for (entry in others) {
                details = details + StringDecoder.decode(12394) + entry.playerController.hashCode() +
                    StringDecoder.decode(12395) + formatTimestamp(entry.startedAt)
            }
            CvLogger.verbose(StringDecoder.decode(12396)) { details }
        }
        return payload
    }

    /**
     * Records a controller together with the time range's start in milliseconds. This can be
     * called from any thread.
     */
    fun maintainInstanceCache(playerController: PlayerController, sessionItem: SessionItem) {
        val controllers = activePlayerControllers
        // The first frame is getStackTrace itself.
        val entry = ControllerEntry(
            playerController,
            sessionItem,
            timeRange.startMs,
            Thread.currentThread().stackTrace.drop(1)
        )
        // Adding, checking the size and copying happen as one locked step, so the snapshot always
        // matches the count that triggered it.
        val snapshot = synchronized(controllers) {
            controllers.add(entry)
            // Logging and a snapshot happen only once the size reaches the threshold. Below it,
            // the result is null and the listener is not called.
            maxThreshold?.takeIf { controllers.size >= it }?.let {
                logActivePlayerControllers(entry)
                controllers.toList()
            }
        }
        // The listener runs outside the lock, so it cannot block other threads from registering.
        snapshot?.let { listener?.onActiveControllersChanged(it) }
    }

    /**
     * Removes every entry for the controller. Nothing happens if it was never registered.
     */
    fun unregisterController(playerController: PlayerController) {
        synchronized(activePlayerControllers) {
            activePlayerControllers.removeAll { it.playerController == playerController }
        }
    }

    companion object
}
