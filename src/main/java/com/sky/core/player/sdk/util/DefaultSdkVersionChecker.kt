/*
 * Answers SdkVersionChecker by comparing the device's Build.VERSION.SDK_INT with the given level;
 * on API 30, isSdkAtMost(30), isSdkAtLeast(30) and isSdkEqual(30) are true, while isSdkBelow(30)
 * and isSdkAbove(30) are false.
 */
package com.sky.core.player.sdk.util

import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast

class DefaultSdkVersionChecker : SdkVersionChecker {
    override fun isSdkAtMost(version: Int): Boolean = Build.VERSION.SDK_INT <= version
    override fun isSdkBelow(version: Int): Boolean = Build.VERSION.SDK_INT < version
    @ChecksSdkIntAtLeast(parameter = 0)
    override fun isSdkAtLeast(version: Int): Boolean = Build.VERSION.SDK_INT >= version
    @ChecksSdkIntAtLeast(parameter = 0)
    override fun isSdkAbove(version: Int): Boolean = Build.VERSION.SDK_INT > version
    override fun isSdkEqual(version: Int): Boolean = Build.VERSION.SDK_INT == version
}
