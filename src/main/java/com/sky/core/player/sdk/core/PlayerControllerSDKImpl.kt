/*
 * Attaches a player controller to a video view. The view, activity and optional lifecycle are
 * wrapped in a PlayerViewContext, and that context is passed to the DI container's argument-taking
 * PlayerController binding. Hardware settings come from the same container under a tag read
 * through StringDecoder.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.core

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.sky.core.player.sdk.data.PlayerViewContext
import com.sky.core.player.sdk.playerController.PlayerController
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

internal class PlayerControllerSDKImpl(private val di: DI) : VideoPlayerAttacher {

    override fun attach(
        videoPlayerView: VideoPlayerView,
        activity: Activity,
        lifecycle: LifecycleOwner?
    ): Result<PlayerController> = runCatching {
        /**
         * Player Controller
         */
        val playerContext = PlayerViewContext(
            videoPlayerView,
            activity,
            lifecycle?.lifecycle
        )

        // The null is the binding tag. Any failure here, such as a missing binding, is caught by
        // runCatching and returned as Result.failure instead of being thrown.
        val playerController: PlayerController = di.direct.directDI.Instance(
            generic<PlayerViewContext>(),
            generic<PlayerController>(),
            null,
            playerContext
        )

        playerController
    }

    /**
     * Resolved again on every read and not cached by this class.
     */
    override val settings: HardwareCapabilities
        get() = di.direct.directDI.Instance(
            generic<HardwareCapabilities>(),
            StringDecoder.decode(30236)
        )
}
