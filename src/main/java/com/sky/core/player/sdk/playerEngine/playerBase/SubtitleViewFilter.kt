/*
 * Matches only SubtitleView instances; null and all other objects give false.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.ui.SubtitleView

internal object SubtitleViewFilter : (Any?) -> Boolean { fun matchesSubtitleView(it: Any?) = it is SubtitleView; override fun invoke(it: Any?): Boolean = matchesSubtitleView(it) }
