/*
 * Enumerates four download statuses, covering progress, completion, pending cancellation and
 * pending delete.
 */
package com.sky.core.player.sdk.common.downloads

enum class DownloadStatus {
    DownloadInProgress,
    Downloaded,
    PendingCancellation,
    PendingDelete;
}
