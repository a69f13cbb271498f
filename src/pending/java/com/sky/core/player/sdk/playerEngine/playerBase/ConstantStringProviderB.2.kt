package com.sky.core.player.sdk.playerEngine.playerBase

/**
 * Supplies a constant decoded string.
 */
internal object ConstantStringProviderB : () -> String by {
    /**
     * Same pattern as provider A, with a different fixed decoder index.
     */
    strings.StringDecoder.decode(24089)
}
