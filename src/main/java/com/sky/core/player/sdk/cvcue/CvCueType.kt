/*
 * Lists the kinds of cue: ad breaks, ads, frame ads and custom.
 */
package com.sky.core.player.sdk.cvcue

enum class CvCueType {

    AdBreak,
    Ad,
    FrameAd,
    Custom,
}
