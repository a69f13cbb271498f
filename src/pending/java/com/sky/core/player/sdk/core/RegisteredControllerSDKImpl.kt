package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.data.SdkConfiguration
import com.sky.core.player.sdk.downloads.DownloadManager
import com.sky.core.player.sdk.downloads.ReleasableDownloadManager
import org.kodein.di.g_2
import org.kodein.di.z
import org.kodein.type.d_2
import org.kodein.type.n_2
import org.kodein.type.q_2

internal class RegisteredControllerSDKImpl(private val di: g_2) : BaseRegisteredSDK(di), RegisteredControllerSDK {
    private val controllerSDK: VideoPlayerAttacher = PlayerControllerSDKImpl(di)

    /**
     * Resolved once at construction, so release() acts on this same instance.
     */
    override val downloadManager: DownloadManager = di.z().o().x(
        d_2(q_2.h(object : n_2<DownloadManager>() {}.superType), DownloadManager::class.java),
        null
    )

    override val playerControllerSDK: VideoPlayerAttacher
        get() = controllerSDK

    override fun configure(configuration: SdkConfiguration) {
        val configurable = ContentPlayer.dependencies(di)

        // playerData is rebuilt from its current value with the configuration's addons and written
        // back.
        configurable.playerData = configurable.playerData.withUpdatableAddons(configuration)
    }

    /**
     * A DownloadManager that is not a ReleasableDownloadManager is left untouched.
     */
    override fun release() {
        (downloadManager as? ReleasableDownloadManager)?.release()
    }
}
