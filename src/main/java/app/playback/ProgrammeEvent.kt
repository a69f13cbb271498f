package app.playback

/**
* Programme event metadata that is used as part of the playback use case to describe the
* characteristics of the currently playing video content in detail.
*
* @param beginTime The date and time the event begins
* @param endTime The date and time the event ends
* @param presentId An ID that identifies the current programme.
* @param followingId An ID that identifies the next programme.
* @param programmeRating The rating of the current programme
* @param isRestartable Whether or not the current programme can be restarted
* @param audioLanguages A list of all available audio languages for the current programme
* @param subtitleLanguages A list of all available subtitles languages for the current programme
* @param programmeStartTime The time the current programme starts
* @param programmeDuration The duration of the current programme
*/
data class ProgrammeEvent(
    var beginTime: String? = null,
    var endTime: String? = null,
    var presentId: String? = null,
    var followingId: String? = null,
    var programmeRating: String? = null,
    var isRestartable: Boolean = false,
    val audioLanguages: MutableList<String> = mutableListOf(),
    val subtitleLanguages: MutableList<String> = mutableListOf(),
    var programmeStartTime: Long = 0,
    var programmeDuration: Int = 0,
    var previousEvent: ProgrammeEvent? = null,
    var eventTimeZone: String? = null,
    var eventRating: String? = null,
    var currentEventId: String? = null,
    var nextEventId: String? = null,
    var uniqueCounter: String? = null,
) {

    /**
     * Adds an audio language to the audioLanguages list
     *
     * @param audioLang is the new audio language.
     */
    fun addAudioLanguage(audioLang: String) {
        // No duplicate check, so the same language can be added more than once. The list is shared
        // by reference with any copy() of this event, so adding here also changes those copies.
        audioLanguages.add(audioLang)
    }

    /**
     * Adds a subtitle to the subtitleLanguages list
     *
     * @param subtitleLang is the new subtitle.
     */
    fun addSubtitleLanguage(subtitleLang: String) {
        // Appends in call order and keeps duplicates. Like audioLanguages, this list is shared
        // with any copy() of this event.
        subtitleLanguages.add(subtitleLang)
    }

    /**
     * Checks the ProgrammeEvent for a presentId
     *
     * @return true if the ProgrammeEvent has a presentId
     */
    fun hasPresentId(): Boolean {
        // Only presentId is checked. currentEventId is never consulted here.
        return presentId != null
    }
}
