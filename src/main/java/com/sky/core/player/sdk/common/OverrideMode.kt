/*
 * Two override modes, DEFAULT and HEURISTICS, carrying no further data.
 */
package com.sky.core.player.sdk.common

enum class OverrideMode {
    DEFAULT,
    HEURISTICS
}
