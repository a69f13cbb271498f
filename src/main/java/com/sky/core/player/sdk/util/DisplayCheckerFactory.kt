/*
 * Builds a Display4kChecker that reads each display's current mode size through Media3's Util
 * helper, using the given context.
 */
package com.sky.core.player.sdk.util

import android.content.Context
import androidx.media3.common.util.Util

fun create(context: Context, displayManager: display.DisplayManagerWrapper): DisplayChecker =
    Display4kChecker(displayManager) { display -> Util.getCurrentDisplayModeSize(context, display) }
