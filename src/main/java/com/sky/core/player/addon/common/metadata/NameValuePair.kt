/*
 * Immutable, optional name and value pair; toString places each value after a decoded label.
 */
package com.sky.core.player.addon.common.metadata

import strings.StringDecoder

data class NameValuePair(
    val name: String? = null,
    val value: String? = null,
) {
    override fun toString(): String {
        return StringDecoder.decode(14763) + name +
            StringDecoder.decode(14764) + value + ")"
    }
}
