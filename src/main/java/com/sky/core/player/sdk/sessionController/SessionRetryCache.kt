/*
 * Keeps the audio, subtitle, volume and mute choices of a session and reapplies them to a
 * controller. applyTracks runs after new track lists are known, and applyVolume reapplies volume
 * and mute. Both do their work inside threadScope.runWithThreadCheck. A null field means there is
 * nothing to restore.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.util.ThreadScope

/**
 * Caches the audio, subtitle, volume, mute and CDN selections of a session
 * so they can be applied again to a session controller.
 */
data class SessionRetryCache(
    var selectedAudio: Int? = null,
    var selectedSubtitle: SubtitleTrackInfo? = null,
    var selectedVolume: Float? = null,
    var muteOn: Boolean? = null,
    var currentCdn: String? = null,
) {

    fun applyTracks(
        threadScope: ThreadScope,
        audioTracks: List<AudioTrackMetaData>,
        subtitleTracks: List<SubtitleTrackInfo>,
        sessionController: SessionController,
    ) {
        threadScope.runWithThreadCheck {
            if (audioTracks.isNotEmpty()) {
                // takeIf is tested on the cache itself. With cached 2 and current 3 it selects 2.
                // With cached 2 and current 2 it skips. With cached 2 and no track selected it
                // selects 2. With nothing cached, selectedAudio is null, so nothing is selected.
                val newSelectedAudioId = audioTracks.find { it.isSelected }?.id
                val val1: Int? = selectedAudio
                val val2: Int? = newSelectedAudioId
                val audioToRestore =
                    takeIf { val1 == null || val2 == null || val1 != val2 }?.selectedAudio

                audioToRestore?.let { idToRestore ->
                    CvLogger.debug(TAG) { "${cl.i_2.a(2846)}$idToRestore" }
                    sessionController.selectAudioTrack(idToRestore)
                }
            }

            if (subtitleTracks.isNotEmpty()) {
                // Only the language is compared. If the cached and current tracks share a language
                // but differ in format, nothing changes. If no track is selected, newLang is null,
                // so any cached language gets restored.
                val currentSubtitle = subtitleTracks.find { it.isSelected }
                selectedSubtitle?.let { prev ->
                    val newLang = currentSubtitle?.language
                    // Only restore when the cached language differs from the current selection
                    if (prev.language != newLang) {
                        // Try to find the same caption format + language first
                        val sameFormatLang = subtitleTracks.firstOrNull {
                            it.format == prev.format && it.language == prev.language
                        }
                        val matched = sameFormatLang ?: run {
                            // Fallback: match by language only
                            subtitleTracks.firstOrNull { it.language == prev.language }
                        }
                        if (matched != null) {
                            CvLogger.debug(TAG) { "${cl.i_2.a(2801)}$matched" }
                            sessionController.selectSubtitle(matched.id)
                        }
                    }
                }
            }
        }
    }

    fun applyVolume(
        threadScope: ThreadScope,
        sessionController: SessionController,
    ) {
        threadScope.runWithThreadCheck {
            CvLogger.debug("${cl.i_2.a(13118)}$selectedVolume${cl.i_2.a(13119)}$muteOn")

            // Volume and mute are applied independently, volume first, each only when it was
            // cached.
            selectedVolume?.let { sessionController.setVolume(it) }
            muteOn?.let { sessionController.setMuted(it) }
        }
    }

    private companion object {
        private val TAG = SessionRetryCache::class.java.simpleName
    }

}
