/*
 * Builds a label when invoked by appending the state's playWhenReady flag to a fixed prefix
 * string.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.PlaybackStateChanged

internal class PlayWhenReadyLabelProvider(private val state: PlaybackStateChanged) : Function0<String?> {
    override fun invoke(): String {
        return cl.i_2.a(33512) + state.playWhenReady
    }
}
