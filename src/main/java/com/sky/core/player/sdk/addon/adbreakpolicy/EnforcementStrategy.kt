/*
 * Lists the three enforcement choices; AdBreakPolicyOptions defaults its enforcementStrategy to
 * CLOSEST.
 */
package com.sky.core.player.sdk.addon.adbreakpolicy

enum class EnforcementStrategy {
    FURTHEST,

    CLOSEST,

    ALL
}
