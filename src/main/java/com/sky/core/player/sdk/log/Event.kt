/*
 * Event captures one enum constant, stamping it when constructed with monotonic elapsed time,
 * wall-clock time, the subclass's simple name and the constant's name. Each nested data class
 * binds exactly one enum type. isFirst and isLast compare the wrapped constant against its enum's
 * declared constant order.
 */
package com.sky.core.player.sdk.log

import android.os.SystemClock

sealed class Event(private val eventType: Enum<*>) {
    /**
     * elapsedRealtime counts from boot and ignores wall-clock changes; being a var, it can be
     * reassigned after construction.
     */
    var elapsedTime = SystemClock.elapsedRealtime()
    val timestamp = System.currentTimeMillis()
    val className: String = javaClass.simpleName
    val eventName = eventType.name

    // Whether this event's type is the last/first constant of its enum
    val isLast
        get() = eventType.javaClass.enumConstants!!.last() == eventType
    /**
     * For example, RequestState.Requesting is first and RequestState.Responded is last.
     */
    val isFirst
        get() = eventType.javaClass.enumConstants!![0] == eventType

    /**
     * Data class equality uses only the wrapped constant, so events with different timestamps
     * still compare equal.
     */
    data class PlayerEngineEvent(val playerEngineEventType: LoadState2) : Event(playerEngineEventType)
    data class AdsRequestEvent(val adsRequestEventType: RequestState) : Event(adsRequestEventType)
    data class VacRequestEvent(val vacRequest: RequestState) : Event(vacRequest)
    data class DrmStatusEvent(val drmStatus: RequestState) : Event(drmStatus)
    data class OvpRequestEvent(val ovpRequest: RequestState) : Event(ovpRequest)
    data class MonitoringEvent2(val monitoringEvent: PlaybackStatus) : Event(monitoringEvent)
    data class AddonEventWrapper(val addonEvent: LoadState) : Event(addonEvent)
    data class SessionEvent(val sessionEvent: SessionState) : Event(sessionEvent)
}
