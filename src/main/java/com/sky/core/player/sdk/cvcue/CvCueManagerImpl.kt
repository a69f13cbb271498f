/*
 * Validates client cues, turns accepted ones into range triggers, and schedules or removes them
 * through the injected trigger controller, logging each outcome. Each trigger captures the
 * listener that is set when addCue builds it, so calling setCueListener later does not reach
 * triggers that already exist.
 */
package com.sky.core.player.sdk.cvcue

import cl.i_2
import com.sky.core.player.sdk.cvLogger.CvLogger

internal class CvCueManagerImpl(
    private val triggerController: CvCueTriggerController
) : CvCueManager {

    companion object {
        val TAG: String = CvCueManagerImpl::class.java.simpleName
    }

    private var cueListener: CvCueListener? = null

    override fun setCueListener(cvCueListener: CvCueListener) {
        CvLogger.debug(TAG) { i_2.a(27977) }
        cueListener = cvCueListener
    }

    override fun addCue(cvCue: CvCue): Boolean {
        CvLogger.debug(TAG) { i_2.a(28332) + cvCue }
        // A rejected cue is reported to the listener, if one is set, and is never scheduled.
        if (!triggerController.validateCue(cvCue)) {
            cueListener?.onCueRejected(cvCue)
            CvLogger.error(TAG) { i_2.a(28124) + cvCue }
            return false
        }

        // The controller may return a null trigger time, and it is passed unchanged to the
        // factory.
        val triggerTime = triggerController.computeTriggerTime(cvCue)
        val triggerFactory = CvCueTriggerFactory(cvCue, cueListener)
        val cvCueTrigger = triggerFactory.createTrigger(triggerTime)

        triggerController.scheduleTrigger(cvCueTrigger)
        CvLogger.debug(TAG) { i_2.a(28140) + cvCueTrigger.cueWrapper.type }
        return true
    }

    override fun removeCue(cvCueId: String): Boolean {
        // The result comes only from the controller, and the listener is not notified of removals
        // here.
        val cueRemoved = triggerController.remove(cvCueId)
        if (cueRemoved) {
            CvLogger.debug(TAG) { i_2.a(27991) + cvCueId }
        } else {
            CvLogger.error(TAG) { i_2.a(28000) + cvCueId }
        }
        return cueRemoved
    }
}
