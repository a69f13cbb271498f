/*
 * Implements the add-on callbacks as a test recorder. Add-on actions, playout errors, programme
 * events with their mandatory-pin flag and ad insertion exceptions are appended to public lists in
 * arrival order, and onAdsFinished is counted. The remaining callbacks return Unit, except
 * getAdsSession, which builds a fresh ObstructionSet() on each call. The lists are plain mutable
 * lists, so a test reads or clears them directly between steps.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreaks
import ads3.ManifestSource
import app.errors.AdException
import app.errors.StatusException
import app.playback.ObstructionSet
import app.playback.ProgrammeEvent
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse

/** The session's side of the add-on callbacks in tests: it records what the add-ons ask of it. */
class SessionCallbacks : AddonCallbacks {
    val actions = mutableListOf<AddonSessionState>()
    /**
     * Each playout error as a code-to-message pair, in the order reported.
     */
    val playoutErrors = mutableListOf<Pair<String, String>>()
    val events = mutableListOf<Pair<ProgrammeEvent, Boolean>>()
    /**
     * Counts onAdsFinished calls; it starts at zero and is only ever incremented.
     */
    var adsFinished = 0
    val adInsertionErrors = mutableListOf<AdException>()

    override fun performAddonAction(addonManagerAction: AddonSessionState) { actions += addonManagerAction }
    override fun onPlayoutError(code: String, message: String) { playoutErrors += code to message }
    override fun onEventData(eventData: ProgrammeEvent, containsMandatoryPinEvents: Boolean) { events += eventData to containsMandatoryPinEvents }
    override fun onAdBreak(adBreakDataHolder: AdBreaks, adBreakSource: ManifestSource) = Unit
    override fun onPlaybackError(code: String, message: String) = Unit
    override fun onSSAISessionReleased() = Unit
    override fun onAdsFinished() { adsFinished++ }
    override fun onError(error: Throwable) = Unit
    override fun onAdBreakRequestError(adBreakRequestError: StatusException) = Unit
    override fun onVideoAdsConfiguration(videoAdsConfigurationResponse: VideoAdsConfigurationResponse) = Unit
    override fun getAdsSession() = ObstructionSet()
    override fun onAdInsertionException(exception: AdException) { adInsertionErrors += exception }
}
