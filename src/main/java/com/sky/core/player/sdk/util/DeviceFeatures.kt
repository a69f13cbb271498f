/*
 * Answers two television checks from an Android Context: whether the package manager reports a
 * given system feature, and whether the UI mode manager's current mode type is television.
 */
package com.sky.core.player.sdk.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object DeviceFeatures {
    private val TAG: String? = null

    init {
        cl.i_2.a(DeviceFeatures::class.java, 954)
    }

    fun hasTelevisionFeature(context: Context): Boolean =
        context.packageManager.hasSystemFeature(cl.i_2.a(10339))

    fun isTelevisionUiMode(context: Context): Boolean {
        // The cast throws if the service lookup returns null or another type.
        val uiModeManager = context.getSystemService(cl.i_2.a(10341)) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
