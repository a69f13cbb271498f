/*
 * Compares the running Android API level with a given level. DefaultSdkVersionChecker implements
 * it with Build.VERSION.SDK_INT, and callers that depend on this interface can be given another
 * implementation.
 */
package com.sky.core.player.sdk.util

import androidx.annotation.ChecksSdkIntAtLeast

interface SdkVersionChecker {
    @ChecksSdkIntAtLeast(parameter = 0)
    fun isSdkAtMost(version: Int): Boolean
    @ChecksSdkIntAtLeast(parameter = 0)
    fun isSdkBelow(version: Int): Boolean
    @ChecksSdkIntAtLeast(parameter = 0)
    fun isSdkAtLeast(version: Int): Boolean
    @ChecksSdkIntAtLeast(parameter = 0)
    fun isSdkAbove(version: Int): Boolean
    @ChecksSdkIntAtLeast(parameter = 0)
    fun isSdkEqual(version: Int): Boolean
}
