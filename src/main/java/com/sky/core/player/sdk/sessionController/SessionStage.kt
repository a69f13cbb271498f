/*
 * Ordered initialisation stages, each carrying an integer state equal to its ordinal.
 */
package com.sky.core.player.sdk.sessionController

enum class SessionStage(val state: Int) {
    AddonManagerInitStart(0),
    AnalyticsAddonsStarted(1),
    MakingPlayoutRequest(2),
    ActivatingDrm(3),
    FetchingAds(4)
}
