/*
 * Ad insertion mode that a SignalFetcher reports through insertionMode.
 */
package com.comcast.helio.ads

enum class InsertionMode {
    NONE,
    INSERT,
    REPLACE
}
