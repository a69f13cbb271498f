/*
 * Mutable, optional id and url for a click tracker; toString prints null values as the text null.
 */
package com.sky.core.player.addon.common.metadata

import strings.StringDecoder

data class ClickTracking(
    var id: String? = null,
    var url: String? = null,
) {
    override fun toString(): String {
        return StringDecoder.decode(15195) + id +
            StringDecoder.decode(15196) + url + ")"
    }
}
