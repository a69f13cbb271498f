/*
 * Declares operations to list, find, remove, fetch and load offline licenses by content URI;
 * fetching also takes a download helper and DRM configuration.
 */
package com.comcast.helio.offline

import androidx.media3.exoplayer.offline.DownloadHelper
import com.comcast.helio.drm.DrmConfig

internal interface LicenseDao2 {
    fun getAllLicenses(): List<OfflineLicense>

    fun findLicense(contentUri: String): OfflineLicense?

    fun removeLicense(contentUri: String)

    fun fetchLicense(helper: DownloadHelper, drmConfig: DrmConfig, contentUri: String): OfflineLicense?

    fun loadLicense(contentUri: String): OfflineLicense?
}
