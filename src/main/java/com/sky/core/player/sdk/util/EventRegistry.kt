package com.sky.core.player.sdk.util

import app.error.ErrorPredicate
import app.error.PlayerException

/**
 * The SDK's error predicate, bound fresh for each session: an error that wraps a codec failure
 * can be retried (the retried session falls back to HD and SDR formats); no error is ignored.
 */
class EventRegistry : ErrorPredicate {
    override fun isRetryable(error: PlayerException): Boolean = error.codecInfo != null
}
