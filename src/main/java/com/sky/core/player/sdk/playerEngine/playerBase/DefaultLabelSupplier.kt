/*
 * Supplies a fixed decoded label, from a different id than ConstantLabelSupplier.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import strings.StringDecoder

internal object DefaultLabelSupplier : (() -> String?) {
    override fun invoke(): String? = StringDecoder.decode(2278)
}
