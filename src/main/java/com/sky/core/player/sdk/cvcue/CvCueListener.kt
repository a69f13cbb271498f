package com.sky.core.player.sdk.cvcue

/**
 * Listener notified about the state of a cue.
 */
interface CvCueListener {
    fun onCueAdded(cvCue: CvCue)
    fun onCueRemoved(cvCue: CvCue)
    /**
     * Sent when validation fails, before addCue returns false.
     */
    fun onCueRejected(cvCue: CvCue)
}
