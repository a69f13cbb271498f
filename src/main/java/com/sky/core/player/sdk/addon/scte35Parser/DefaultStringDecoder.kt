package com.sky.core.player.sdk.addon.scte35Parser

import com.sky.core.player.addon.common.internal.util.Base64Codec

/**
 * Default implementation for decoding a base64 string
 *
 */
class DefaultStringDecoder : StringDecoder {
    /**
     * A new codec instance is created on every call.
     */
    override fun decode(input: String): String {
        return Base64Codec().decodeString(input)
    }
}
