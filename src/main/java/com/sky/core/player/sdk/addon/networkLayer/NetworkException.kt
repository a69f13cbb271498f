/*
 * Exception that carries a message, an optional status code (null when none applies) and an
 * optional cause.
 */
package com.sky.core.player.sdk.addon.networkLayer

open class NetworkException(
    override val message: String,
    val statusCode: Int?,
    final override val cause: Throwable? = null
) : Exception(message, cause)
