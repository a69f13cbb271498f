package app.error

import com.sky.core.player.sdk.common.downloads.DownloadItem

/**
 * Failure of a download; contentKey names the content it concerns, downloadInfo the item as it
 * stood when it failed (if any).
 */
open class DownloadException(
    val contentKey: String,
    message: String? = null,
    cause: Throwable? = null,
    val downloadInfo: DownloadItem? = null
) : Exception(message, cause)
