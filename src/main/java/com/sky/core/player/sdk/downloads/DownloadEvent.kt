/*
 * Closed set of download events; the only kind carries an offline license.
 */
package com.sky.core.player.sdk.downloads

import com.comcast.helio.offline.OfflineLicense

sealed interface DownloadEvent {

    class LicenseEvent(val license: OfflineLicense) : DownloadEvent {
    }
}
