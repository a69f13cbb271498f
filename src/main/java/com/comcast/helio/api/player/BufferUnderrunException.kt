/*
 * Exception that keeps available and bufferInMs and joins both into its message between fixed
 * text.
 */
package com.comcast.helio.api.player

import strings.StringDecoder

internal class BufferUnderrunException(val available: Long, val bufferInMs: Long) :
    Exception(StringBuilder(StringDecoder.decode(6020)).append(available).append(
        StringDecoder.decode(6021)
    ).append(bufferInMs).toString())
