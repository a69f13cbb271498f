/*
 * Download constraints whose defaults ask for an unmetered network, no charging or idle state, and
 * one download at a time.
 */
package com.sky.core.player.sdk.downloads

import androidx.annotation.Keep

/**
 * Requirements for running downloads.
 */
@Keep
interface DownloadRequirementsHandler {

    fun requiresUnmeteredNetwork(): Boolean = true

    fun requiresChargingDevice(): Boolean = false

    fun requiresIdleDevice(): Boolean = false

    fun getMaxParallelDownloads(): Int = 1
}
