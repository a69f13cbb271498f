/*
 * Wraps a downloaded item as a session item with download playback type. The secondary constructor
 * builds that item from a stream URL, asset id and DRM type: it is marked Downloaded, its manifest
 * format comes from the URL, and the DRM type name goes into its merged metadata. getDrmType reads
 * a metadata entry back and maps it to a DrmType by name.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.LicenseInformation
import com.sky.core.player.sdk.common.ovp.PlaybackType
import app.download.PlaybackConfig.ManifestFormat

data class DownloadSessionItem(
    val recordId: Long,
    val item: DownloadItem,
    val startOfCreditsInMilliseconds: Long? = null
) : SessionItem(assetType = PlaybackType.Download) {

    constructor(
        downloadStreamUrl: String,
        recordId: Long,
        assetId: String,
        drmType: DrmType
    ) : this(
        recordId = recordId,
        item = buildItem(downloadStreamUrl, assetId, drmType)
    )

    companion object {
        // Builds an already downloaded item whose metadata records the DRM type
        private fun buildItem(downloadStreamUrl: String, assetId: String, drmType: DrmType): DownloadItem {
            return DownloadItem(
                cl.i_2.a(17209),
                downloadStreamUrl,
                assetId,
                assetId,
                DownloadState.Downloaded,
                ManifestFormat.fromManifestUrl(downloadStreamUrl),
                licenseInformation = LicenseInformation(null, null, hashMapOf())
            ).apply {
                getMergedMetaData()?.put(cl.i_2.a(17210), cl.i_2.a(17211))
                getMergedMetaData()?.put(cl.i_2.a(17212), drmType.name)
            }
        }
    }

    fun getDrmType(): DrmType? {
        // Null when metadata is missing, the key is absent, or no enum name matches exactly.
        return item.getMergedMetaData()?.get(cl.i_2.a(36205))?.let { drmTypeName ->
            DrmType.entries.find { it.name == drmTypeName }
        }
    }
}
