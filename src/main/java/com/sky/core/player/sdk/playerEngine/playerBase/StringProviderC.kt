package com.sky.core.player.sdk.playerEngine.playerBase

/** Supplies a constant decoded string. */
internal object StringProviderC : () -> String by {
    /**
     * Decodes the fixed index on every call; no value is held.
     */
    strings.StringDecoder.decode(2855)
}
