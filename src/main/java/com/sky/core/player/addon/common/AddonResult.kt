package com.sky.core.player.addon.common

import ads3.AdInsertionMode
import ads3.ProxyConfig
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import app.errors.AddonError

/**
 * Result from the addon operations
 */
public sealed class AddonResult {
    /**
     * This is the playout result from the addon
     * @param playoutResponseData [CommonPlayoutResponseData] - the playout response data from the addon
     * @param assetMetadata [AssetMetadata] - the asset metadata from the addon
     */
    public data class PlayoutResult(
        val playoutResponseData: CommonPlayoutResponseData,
        val assetMetadata: AssetMetadata? = null,
    ) : AddonResult()

    /**
     * This is the strategy result from the addon
     * @param strategy the [AdInsertionMode] to be used by the player
     * @param ssaiConfiguration the [ProxyConfig] to be used by the player for SSAI
     */
    public data class StrategyResult(
            val strategy: AdInsertionMode,
            val ssaiConfiguration: ProxyConfig?,
        ) : AddonResult()

    /**
     * This is the failure outcome from the addon
     * @param error the [AddonError] that occurred
     */
    public data class FailureOutcome(
        val error: AddonError,
    ) : AddonResult()

    /**
     * Failure in Addon related operations
     * @param error the [AddonError] that occurred
     */
    public data class ErrorOutcome(
        val error: AddonError,
    ) : AddonResult()
}
