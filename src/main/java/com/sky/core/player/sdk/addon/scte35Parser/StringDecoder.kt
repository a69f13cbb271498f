package com.sky.core.player.sdk.addon.scte35Parser

/**
 * Interface to decode SCTE-35 cue.
 */
interface StringDecoder {
    /**
     * Parse the base64 cue to a string
     * @param input the original payload
     */
    fun decode(input: String): String
}
