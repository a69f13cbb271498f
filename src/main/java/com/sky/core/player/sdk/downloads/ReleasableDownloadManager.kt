/*
 * Adds release to DownloadManager; DownloadManagerImpl uses it to detach its tracker listener.
 */
package com.sky.core.player.sdk.downloads

interface ReleasableDownloadManager : DownloadManager {

    override fun release()
}
