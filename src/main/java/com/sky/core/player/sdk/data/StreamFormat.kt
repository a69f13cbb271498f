/*
 * Enumerates the stream formats Hls, Dash and Hss as constants.
 */
package com.sky.core.player.sdk.data

enum class StreamFormat {
    Hls, Dash, Hss,
}
