/*
 * Two-argument Kodein binding function that turns a PlayerSetup into a player engine item,
 * choosing the live or VOD implementation from the setup's playback type. Both branches receive
 * the same six values: five are taken from the setup, and the DI container comes from the binding
 * context. Because of this, the two constructor calls must be kept in step when fields are added.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerSetup
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.live.LivePlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.vod.VodPlayerEngineItemImpl
import kotlin.jvm.internal.Lambda
import org.kodein.di.bindings.BindingDI

internal class PlayerFactory2(arity: Int) : Lambda<PlayerEngineItemImpl>(arity),
    (BindingDI<out Any>, PlayerSetup) -> PlayerEngineItemImpl {

    /**
     * Arity 2 matches the two parameters of invoke, the DI context and the setup.
     */
    constructor() : this(2)

    // Builds the live or the VOD engine item depending on the playback mode.
    override fun invoke(d: BindingDI<out Any>, s: PlayerSetup): PlayerEngineItemImpl =
        if (PlaybackType.isLive(s.playbackType)) {
            LivePlayerEngineItemImpl(
                videoPlayerView = s.videoPlayerView,
                capabilities = s.capabilities,
                configuration = s.configuration,
                playbackType = s.playbackType,
                internalPlaybackEventListener = s.internalPlaybackEventListener,
                kodein = d.di
            )
        } else {
            // Any playback type that PlaybackType.isLive rejects lands here, so VOD is the
            // fallback for every other mode.
            VodPlayerEngineItemImpl(
                videoPlayerView = s.videoPlayerView,
                capabilities = s.capabilities,
                configuration = s.configuration,
                playbackType = s.playbackType,
                internalPlaybackEventListener = s.internalPlaybackEventListener,
                kodein = d.di
            )
        }

    companion object {
        @JvmField
        val instance = PlayerFactory2(2)
    }
}
