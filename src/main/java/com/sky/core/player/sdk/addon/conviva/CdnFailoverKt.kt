package com.sky.core.player.sdk.addon.conviva

import app.errors.PlayerError
import app.errors.PlayerErrorCode
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession.ModifiedSession

/**
 * Any result code other than this counts as a set failover value, including negative codes.
 */
private const val NONE = 0

/**
 * Returns true when the error carries the CDN failover code and the session's failover value
 * is set to anything except none.
 */
fun ModifiedSession.shouldFailOverToCdn(error: PlayerError): Boolean =
    error.code == PlayerErrorCode.CDN_FAILOVER.code && resultCode != NONE
