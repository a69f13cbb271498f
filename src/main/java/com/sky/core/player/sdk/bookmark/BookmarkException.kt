/*
 * Carries a message and an optional cause when a bookmark save fails.
 */
package com.sky.core.player.sdk.bookmark

data class BookmarkException(val msg: String, override val cause: Throwable? = null) : Exception(msg, cause)
