/*
 * Declares the DRM lifecycle contract: a legacy apply that completes a callback, plus reset and
 * release for the DRM resource.
 */
package app.player

import app.download.DownloadItem
import app.errors.PlayerError
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.createCompletable

internal interface MediaDrmProvider {

    @Deprecated("Legacy DRM API, returns immediately", ReplaceWith(""))
    fun apply(
        protection: DownloadItem.Protection,
        completable: SingleShotCallback<in Unit, in PlayerError> = createCompletable()
    )

    /**
     * Implementations may release the current resource and create a fresh one.
     */
    fun reset()

    fun release()
}
