/*
 * Empties the download cache and then the metadata cache of the manager's download database.
 */
package com.sky.core.player.sdk.downloads

internal class ClearCachesAction(private val manager: DownloadManagerImpl) : Function0<Unit> {

    override fun invoke() {
        DownloadManagerImpl.getDownloadDatabaseFor(manager).caches().downloadCache().clear()
        DownloadManagerImpl.getDownloadDatabaseFor(manager).caches().metadataCache().clear()
    }
}
