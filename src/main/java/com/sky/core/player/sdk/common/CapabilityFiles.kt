package com.sky.core.player.sdk.common

import android.content.Context
import java.io.File

/*
 * Utility functions related to device capability files.
 */

/**
 * Gets the capability list file from the application context.
 * @param context Android application context
 * @return Application file object for the capability list
 */
fun getCapabilityFile(context: Context) = context.filesDir.buildCapabilityFile(context)

/**
 * Builds the application file object for the capability list, named after the detected device type.
 */
private fun File.buildCapabilityFile(context: Context): File =
    File(this, when (context.detectDeviceType()) {
        // Each device type gets its own file name, so a cache written under one type is never read
        // under another.
        DeviceType.ANDROIDTV -> cl.i_2.a(6641)
        DeviceType.FIRETV -> cl.i_2.a(6640)
        DeviceType.ANDROID -> cl.i_2.a(6642)
    })
