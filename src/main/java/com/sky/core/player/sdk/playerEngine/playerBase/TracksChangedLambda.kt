/*
 * Holds the audio and subtitle track lists and passes both, in that order, to a listener's
 * onTracksChanged; each listener receives the same list references, not copies made per call.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.SubtitleTrackInfo

internal class TracksChangedLambda(
    private val audioTracks: List<AudioTrackMetaData>,
    private val subtitleTracks: List<SubtitleTrackInfo>) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
        listener.onTracksChanged(audioTracks, subtitleTracks)
    }
}
