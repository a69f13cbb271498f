/*
 * Download phases a listener receives through onStatusChanged: idle, loading, reading.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.util.ThreadBound

@ThreadBound
enum class DownloadState { Idle, Loading, Reading }
