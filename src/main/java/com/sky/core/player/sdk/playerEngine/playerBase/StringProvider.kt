/*
 * Returns one decoded string, and calls the decoder again on every invocation.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal object StringProvider : () -> String by {
    strings.StringDecoder.decode(35375)
}
