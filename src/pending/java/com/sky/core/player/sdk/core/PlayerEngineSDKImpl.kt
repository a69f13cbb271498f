package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.PlayerSetup
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngine
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import org.kodein.di.g_2
import org.kodein.di.z
import org.kodein.type.d_2
import org.kodein.type.n_2
import org.kodein.type.q_2
import strings.StringDecoder

internal class PlayerEngineSDKImpl(private val di: g_2) : PlayerEngineSDK {

    override fun createPlayerEngine(
        videoPlayerView: VideoPlayerView,
        playbackType: PlaybackType,
        getCustomPlayerCapabilities: ((HardwareCapabilities) -> HardwareCapabilities)?
    ): Player {

        // The mapper gets the SDK's own capabilities and its result replaces them. Without a
        // mapper the SDK's capabilities are used as they are. The setup also carries the resolved
        // PlayerConfiguration2 and the playback type.
        val player: PlayerEngine = di.z().o().j(
            d_2(q_2.h(object : n_2<PlayerSetup>() {}.superType), PlayerSetup::class.java),
            d_2(q_2.h(object : n_2<PlayerEngine>() {}.superType), PlayerEngine::class.java),
            null,
            PlayerSetup(
                videoPlayerView,
                getCustomPlayerCapabilities?.invoke(getPlayerCapabilities()) ?: getPlayerCapabilities(),
                di.z().o().x(
                    d_2(q_2.h(object : n_2<PlayerConfiguration2>() {}.superType), PlayerConfiguration2::class.java),
                    null
                ),
                playbackType
            )
        )

        // PlayerEngine is handed out as the narrower Player type.
        return player
    }

    /**
     * This is looked up afresh on every call. createPlayerEngine calls it exactly once per engine.
     */
    override fun getPlayerCapabilities(): HardwareCapabilities = di.z().o()
        .x(
            d_2(q_2.h(object : n_2<HardwareCapabilities>() {}.superType), HardwareCapabilities::class.java),
            StringDecoder.decode(29988)
        )
}
