package com.sky.core.player.sdk.core

import android.app.Activity
import androidx.lifecycle.w_2
import com.sky.core.player.sdk.data.PlayerViewContext
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import org.kodein.di.g_2
import org.kodein.di.z
import org.kodein.type.d_2
import org.kodein.type.n_2
import org.kodein.type.q_2
import strings.StringDecoder

internal class PlayerControllerSDKImpl(private val di: g_2) : VideoPlayerAttacher {

    /**
     * A null lifecycle is allowed. Any exception while building the context or resolving the
     * controller comes back as a failed Result rather than being thrown.
     */
    override fun attach(
        videoPlayerView: VideoPlayerView,
        activity: Activity,
        lifecycle: w_2?
    ): Result<PlayerController> = runCatching {
        /**
         * Player Controller
         */
        val playerContext = PlayerViewContext(
            videoPlayerView,
            activity,
            lifecycle
        )

        val playerController: PlayerController = di.z().o().j(
            d_2(q_2.h(object : n_2<PlayerViewContext>() {}.superType), PlayerViewContext::class.java),
            d_2(q_2.h(object : n_2<PlayerController>() {}.superType), PlayerController::class.java),
            null,
            playerContext
        )

        playerController
    }

    /**
     * This is a computed getter, so the lookup runs on every read, not once.
     */
    override val settings: HardwareCapabilities
        get() = di.z().o().x(
            d_2(q_2.h(object : n_2<HardwareCapabilities>() {}.superType), HardwareCapabilities::class.java),
            StringDecoder.decode(30236)
        )
}
