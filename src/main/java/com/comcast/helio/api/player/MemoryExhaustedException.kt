/*
 * Exception whose message is fixed text followed by the available value.
 */
package com.comcast.helio.api.player

import strings.StringDecoder

internal class MemoryExhaustedException(val available: Long) :
    Exception(StringDecoder.decode(5929) + available)
