package com.sky.core.player.sdk.cvcue

/**
 * Manages adding, removing registered cues.
 */
interface CvCueManager {
    fun setCueListener(cvCueListener: CvCueListener)

    /**
     * False when the cue is rejected; true once its trigger is handed for scheduling.
     */
    fun addCue(cvCue: CvCue): Boolean

    /**
     * Returns whether a cue with this id was removed.
     */
    fun removeCue(cvCueId: String): Boolean
}
