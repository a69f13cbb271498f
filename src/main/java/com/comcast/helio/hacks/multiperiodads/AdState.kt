/*
 * The three ad statuses that HelioAdPlaybackState reduces media3 per-ad states to.
 */
package com.comcast.helio.hacks.multiperiodads

enum class AdState {
    PLAYED, ERRORED, AVAILABLE
}
