package errors

import app.error.DownloadException
import com.sky.core.player.sdk.common.downloads.DownloadItem

/**
 * A failed download: the content it concerns, the item as it stood when it failed (if any) and
 * the exception behind it (if any).
 */
class DownloadError(
    val contentId: String,
    message: String?,
    val downloadItem: DownloadItem?,
    val exception: Throwable?
) : DownloadException(contentId, message, exception, downloadItem)
