/*
 * Follows the same steps as DownloadErrorCallback. The item id goes to the optional callback's
 * onSuccess, then the exception and the item go to handleRemovalFailureFor.
 */
package com.sky.core.player.sdk.downloads

import app.error.ServiceException
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem

internal class DownloadResultCallback(
    private val callback: SingleShotCallback<String, Exception>?,
    private val item: DownloadItem,
    private val manager: DownloadManagerImpl,
) : Function1<ServiceException, Unit> {

    override fun invoke(exception: ServiceException) {
        callback?.onSuccess?.invoke(item.id)
        DownloadManagerImpl.handleRemovalFailureFor(manager, exception, item)
    }
}
