package com.sky.core.player.sdk.common.downloads

/**
 * A download start that was cancelled; the cause is the error the start ended with.
 */
class DownloadCancelledException(cause: Throwable? = null) : Exception(cause)
