package app.error

/**
 * Failure of a download; contentKey names the content it concerns.
 */
open class DownloadException(
    val contentKey: String,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
