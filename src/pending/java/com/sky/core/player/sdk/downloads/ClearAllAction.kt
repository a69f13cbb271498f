/*
 * Resets download state in a fixed order. Cache clearing goes through settings.execute, then the
 * three in-memory collections are emptied, and only after that is the caller's callback handed to
 * settings.post.
 */
package com.sky.core.player.sdk.downloads

internal class ClearAllAction(
    private val manager: DownloadManagerImpl,
    private val callback: () -> Unit,
) : Function0<Unit> {

    override operator fun invoke() {
        manager.settings.execute(ClearCachesAction(manager))
        manager.completedDownloads.clear()
        manager.offlineLicenses.clear()
        manager.pendingRecords.clear()
        manager.settings.post(InvokeCallbackAction(callback))
    }
}
