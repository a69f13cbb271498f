/*
 * Works out which kind of device the context runs on, from a device feature check and the UI mode
 * manager's current mode type.
 */
package com.sky.core.player.sdk.common

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import com.sky.core.player.sdk.util.DeviceFeatures
import strings.StringDecoder

/**
 * Fire TV is tested first, so a device that passes both checks reports FIRETV.
 */
fun Context.detectDeviceType(): DeviceType = when {
    isFireTv() -> DeviceType.FIRETV
    isAndroidTv() -> DeviceType.ANDROIDTV
    else -> DeviceType.ANDROID
}

fun Context.isAndroidTv() = with(getSystemService(StringDecoder.decode(7673)) as UiModeManager)
{
    currentModeType ==
        Configuration.UI_MODE_TYPE_TELEVISION
}

fun Context.isFireTv() = DeviceFeatures.hasTelevisionFeature(this)
