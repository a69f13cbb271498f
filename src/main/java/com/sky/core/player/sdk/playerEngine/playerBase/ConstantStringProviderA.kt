package com.sky.core.player.sdk.playerEngine.playerBase

/**
 * Supplies a constant decoded string.
 */
internal object ConstantStringProviderA : () -> String by {
    /**
     * Fixed decoder index; each call decodes again without storing the result.
     */
    strings.StringDecoder.decode(24084)
}
