/*
 * Routes download events: license events go to the manager's offline license handling, and every
 * other event is ignored.
 */
package com.sky.core.player.sdk.downloads

@Suppress("MemberVisibilityCanBePrivate")
internal class OfflinePlaybackItemCoroutine internal constructor(
    private val manager: DownloadManagerImpl,
) {
    internal suspend operator fun invoke(item: DownloadEvent) {
        when (item) {
            is DownloadEvent.LicenseEvent -> manager.handleOfflineLicenseFor(item.license)
            else -> Unit
        }
    }
}
