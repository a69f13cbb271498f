package com.sky.core.player.sdk.playerEngine.playerBase

/**
 * Supplies a constant decoded string.
 */
internal object DefaultStringSupplier : () -> String by {
    /**
     * Decodes again on each call, like the other constant suppliers here.
     */
    strings.StringDecoder.decode(34306)
}
