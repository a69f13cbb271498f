/*
 * Exception for prefetch failures, built from a message and an optional status code.
 */
package com.sky.core.player.sdk.prefetch

class PrefetchException2(message: String, statusCode: Int?) : Exception(message)
