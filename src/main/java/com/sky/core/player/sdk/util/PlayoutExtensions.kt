/*
 * Helpers that turn a PlayoutResponse into a session adjusted for a window duration, and into the
 * StreamSpec built from its stream URL and playback type.
 */
package com.sky.core.player.sdk.util

import app.download.PlayoutResponse
import app.download.toCommonPlaybackType
import app.download.toPlayoutContent
import app.download.toPlaybackSession
import com.sky.core.player.addon.common.StreamSpec
import com.sky.core.player.sdk.data.SessionItem

fun PlayoutResponse.prepareSession(
    window: StreamSpec.WindowDuration,
    sessionItem: SessionItem,
): PlayoutResponse {
    val playoutContent = toPlayoutContent(playbackType)
    // The adjustment must happen before conversion so that the returned session carries it.
    playoutContent.adjustForWindowDuration(window)
    return playoutContent.toPlaybackSession(sessionItem)
}


fun PlayoutResponse.buildPlayerOptions(): StreamSpec =
    StreamSpec.factory.create(
        this.session.streamUrl,
        playbackType.toCommonPlaybackType(),
    )
