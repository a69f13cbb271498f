/*
 * Stream formats parseStreamType returns; Ad's init rejects any UNSUPPORTED playback URL.
 */
package com.comcast.helio.ads

enum class StreamType {
    HLS,
    DASH,
    UNSUPPORTED
}
