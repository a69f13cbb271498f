/*
 * Tells the manager's download observer about an added item, and yields null without notifying
 * anyone when no observer is set.
 */
package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem

internal class OfflineDownloadDispatch internal constructor(
    private val manager: DownloadManagerImpl,
    private val downloadItem: DownloadItem
) : () -> Unit? {
    override fun invoke(): Unit? =
        manager.downloadObserver?.onDownloadAdded(downloadItem)
}
