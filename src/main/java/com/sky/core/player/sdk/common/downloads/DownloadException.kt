package com.sky.core.player.sdk.common.downloads

/**
 * Exception related to downloads.
 */
class DownloadException(cause: Throwable? = null) : Exception(cause)
