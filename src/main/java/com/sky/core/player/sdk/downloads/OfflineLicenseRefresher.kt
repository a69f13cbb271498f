package com.sky.core.player.sdk.downloads

import com.comcast.helio.offline.OfflineLicense
import kotlinx.coroutines.flow.Flow

/**
 * Tells of offline licences that were renewed, so the download manager re-reads them and reports
 * their downloads again.
 */
interface OfflineLicenseRefresher {
    val refreshedLicenses: Flow<OfflineLicense>
}
