/*
 * Exception that keeps available and bufferInMs and joins both into its message between fixed
 * text.
 */
package com.comcast.helio.api.player

import strings.StringDecoder

internal class BufferStallException(val available: Long, val bufferInMs: Long) :
    Exception(StringBuilder(StringDecoder.decode(5942)).append(available).append(
        StringDecoder.decode(5943)
    ).append(bufferInMs).toString())
