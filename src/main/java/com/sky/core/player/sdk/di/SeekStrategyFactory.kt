/*
 * Two-argument Kodein binding function that returns a new seek controller for a
 * PlaybackSeekConfig, live or VOD depending on the config's current playback type.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.playerEngine.playerBase.seek.LiveSeekController
import com.sky.core.player.sdk.playerEngine.playerBase.seek.PlaybackSeekConfig
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekControllerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.seek.VodSeekControllerImpl
import kotlin.jvm.internal.Lambda
import org.kodein.di.bindings.BindingDI

internal class SeekStrategyFactory(arity: Int) : Lambda<SeekControllerImpl>(arity),
    (BindingDI<out Any>, PlaybackSeekConfig) -> SeekControllerImpl {

    constructor() : this(2)

    // Picks the live or the VOD seek controller depending on the playback type.
    override fun invoke(d: BindingDI<out Any>, s: PlaybackSeekConfig): SeekControllerImpl =
        if (PlaybackType.isLive(s.currentPlaybackType)) {
            // Only the DI container is passed on; the seek config picks the class, and nothing
            // else from it reaches the controller.
            LiveSeekController(kodein = d.di)
        } else {
            // Every type that PlaybackType.isLive does not treat as live gets the VOD controller.
            VodSeekControllerImpl(d.di)
        }

    companion object {
        @JvmField
        val instance = SeekStrategyFactory(2)
    }
}
