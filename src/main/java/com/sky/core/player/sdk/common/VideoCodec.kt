/*
 * Video codecs, each holding its plain string name, such as H264.
 */
package com.sky.core.player.sdk.common

enum class VideoCodec(val value: String) {
    VIDEO_H264("H264"),
    VIDEO_H265("H265")
}
