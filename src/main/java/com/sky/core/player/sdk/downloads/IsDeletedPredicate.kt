package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadState

/**
 * Checks whether a download item is in the `Deleted` state.
 */
internal object IsDeletedPredicate : Function1<DownloadItem, Boolean> {
    /**
     * Only DownloadState.Deleted matches. Every other state returns false.
     */
    override fun invoke(item: DownloadItem): Boolean {
        return item.stateValue == DownloadState.Deleted
    }
}
