/*
 * Kinds of ad provider, whose integer codes skip 1 and 2, so code and ordinal differ.
 */
package com.sky.core.player.sdk.common

enum class AdProvider(val code: Int) {
    OVP(0),
    FW(3),
    PlayerEngineItem(4),
    RalneTix(5)
}
