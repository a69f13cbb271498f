/*
 * Describes a broadcast programme event (ratings, languages, timing, restart flag), linked
 * backward to earlier events through the mutable previousEvent; the internal constructor builds
 * one from the app.playback event.
 */
package com.sky.core.player.sdk.data

data class ProgrammeEvent(
    val beginTime: String? = null,
    val endTime: String? = null,
    val presentId: String? = null,
    val followingId: String? = null,
    val programmeRating: String? = null,
    val eventRating: String? = null,
    val isRestartable: Boolean = false,
    val audioLanguages: List<String>? = null,
    val subtitleLanguages: List<String>? = null,
    val programmeStartTime: Long = 0L,
    val programmeDuration: Int = 0,
    var previousEvent: ProgrammeEvent? = null,
    val containsMandatoryPinEvents: Boolean = false
) {
    /**
     * Converts an app.playback event field by field, copying the language collections into new
     * lists and converting the previousEvent chain recursively, so every earlier event gets this
     * same containsMandatoryPinEvents flag; a chain of three events yields three nested
     * conversions, ending where previousEvent is null.
     */
    internal constructor(
        eventData: app.playback.ProgrammeEvent,
        containsMandatoryPinEvents: Boolean
    ) : this(
        beginTime = eventData.beginTime,
        endTime = eventData.endTime,
        presentId = eventData.presentId,
        followingId = eventData.followingId,
        programmeRating = eventData.programmeRating,
        eventRating = eventData.eventRating,
        isRestartable = eventData.isRestartable,
        audioLanguages = eventData.audioLanguages.toList(),
        subtitleLanguages = eventData.subtitleLanguages.toList(),
        programmeStartTime = eventData.programmeStartTime,
        programmeDuration = eventData.programmeDuration,
        previousEvent = eventData.previousEvent?.let { ProgrammeEvent(it, containsMandatoryPinEvents) },
        containsMandatoryPinEvents = containsMandatoryPinEvents
    )
}
