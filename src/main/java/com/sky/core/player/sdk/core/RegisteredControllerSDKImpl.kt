/*
 * Wires up the controller SDK. One PlayerControllerSDKImpl and the download manager are created at
 * construction from the shared DI container. configure merges settings into ContentPlayer's
 * dependency data, and release frees the downloads.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.data.SdkConfiguration
import com.sky.core.player.sdk.downloads.DownloadManager
import com.sky.core.player.sdk.downloads.ReleasableDownloadManager
import org.kodein.di.DI
import org.kodein.type.TypeReference
import org.kodein.di.direct
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.generic

internal class RegisteredControllerSDKImpl(private val di: DI) : BaseRegisteredSDK(di), RegisteredControllerSDK {
    private val controllerSDK: VideoPlayerAttacher = PlayerControllerSDKImpl(di)

    /**
     * Resolved once with no tag while this object is built, so a missing binding makes
     * construction fail.
     */
    override val downloadManager: DownloadManager = di.direct.directDI.Instance(
        generic<DownloadManager>(),
        null
    )

    override val playerControllerSDK: VideoPlayerAttacher
        get() = controllerSDK

    override fun configure(configuration: SdkConfiguration) {
        val configurable = ContentPlayer.dependencies(di)

        // Reassigns playerData with the result of withUpdatableAddons, so later readers of these
        // dependencies see the configuration.
        configurable.playerData = configurable.playerData.withUpdatableAddons(configuration)
    }

    /**
     * Only a ReleasableDownloadManager is released; for any other implementation this does
     * nothing.
     */
    override fun release() {
        (downloadManager as? ReleasableDownloadManager)?.release()
    }
}
