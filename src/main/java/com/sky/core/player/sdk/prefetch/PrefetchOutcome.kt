/*
 * Lists the results a prefetch step can produce: ad breaks with their manifest source, a failure,
 * a request or API error, an addon session state, or a loaded video-ads configuration.
 */
package com.sky.core.player.sdk.prefetch

import ads3.ManifestSource
import ads3.AdBreaks
import app.errors.StatusException
import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse

internal sealed class PrefetchOutcome {

    /**
     * If the caller gives no source, it defaults to MEDIA_TAILOR_TRACKING.
     */
    data class PrefetchOutcomeAdBreak(
        val adBreakDataHolder: AdBreaks,
        val adbreakSource: ManifestSource = ManifestSource.MEDIA_TAILOR_TRACKING,
    ) : PrefetchOutcome()

    data class PrefetchOutcomeFailure(
        val error: Throwable,
    ) : PrefetchOutcome()

    data class PrefetchOutcomeAddonAction(
        val addonManagerAction: AddonSessionState,
    ) : PrefetchOutcome()

    data class PrefetchOutcomeRequestError(
        val adBreakRequestError: StatusException,
    ) : PrefetchOutcome()

    data class PrefetchOutcomeConfigLoaded(
        val videoAdsConfigurationResponse: VideoAdsConfigurationResponse,
    ) : PrefetchOutcome()

    /**
     * Keeps the API error as a plain code and message instead of an exception, unlike the failure
     * and request-error cases.
     */
    data class PrefetchOutcomeApiError(
        val code: String,
        val message: String,
    ) : PrefetchOutcome()
}
