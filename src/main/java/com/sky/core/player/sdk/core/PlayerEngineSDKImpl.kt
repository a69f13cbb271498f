/*
 * Creates player engines by packing the view, the chosen hardware capabilities, a new default
 * PlayerConfiguration and the playback type into a PlayerSetup. That PlayerSetup is the argument
 * to the DI container's factory for the engine type. Capabilities come from a tagged container
 * lookup, and the caller's optional mapping can rewrite them.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerSetup
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.playerEngine.playerBase.AdPlaybackListener as PlayerEngine
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import org.kodein.di.DI
import org.kodein.type.TypeReference
import strings.StringDecoder
import org.kodein.di.direct
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.generic

internal class PlayerEngineSDKImpl(private val di: DI) : PlayerEngineSDK {

    override fun createPlayerEngine(
        videoPlayerView: VideoPlayerView,
        playbackType: PlaybackType,
        getCustomPlayerCapabilities: ((HardwareCapabilities) -> HardwareCapabilities)?
    ): Player {

        // The engine is resolved under the AdPlaybackListener type, imported here as PlayerEngine,
        // and is returned as Player. The mapping returns a non-null value, so the elvis fallback
        // runs only when no mapping is given. Either way getPlayerCapabilities is called once.
        val player: PlayerEngine = di.direct.directDI.Instance(
            generic<PlayerSetup>(),
            generic<PlayerEngine>(),
            null,
            PlayerSetup(
                videoPlayerView,
                getCustomPlayerCapabilities?.invoke(getPlayerCapabilities()) ?: getPlayerCapabilities(),
                PlayerConfiguration(),
                playbackType
            )
        )

        return player
    }

    /**
     * Looked up on every call, with nothing cached here.
     */
    override fun getPlayerCapabilities(): HardwareCapabilities = di.direct.directDI
        .Instance(
            generic<HardwareCapabilities>(),
            StringDecoder.decode(29988)
        )
}
