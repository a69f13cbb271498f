package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.addon.AddonManager

/**
 * The context of the session, which includes the session metadata and the [AddonManager].
 */
internal data class SessionContext internal constructor(
    internal val sessionMetadata: SessionMetadata,
    internal val addonManager: AddonManager,
)
