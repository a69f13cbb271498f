/*
 * Names the two capture cases that can be reported: an external display or a screen recording
 * being detected.
 */
package com.sky.core.player.addon.common.playout

enum class ScreenCaptureEvent {
    ExternalDisplayDetected,
    ScreenRecordingDetected
}
