/*
 * Holds one ad's id, optional sequence, position and optional inline VAST payload, and prints them
 * in a readable form.
 */
package com.sky.core.player.addon.common.metadata

import ads.AdPosition
import strings.StringDecoder

/**
 * Data class representing an ad.
 */
data class Ad(val id: String, var sequence: String? = null, val adPosition: AdPosition, var inLine: VastAd? = null) {

    /**
     * Interleaves decoded label fragments with each field; null fields print as null, and the
     * closing parenthesis is appended literally.
     */
    override fun toString(): String =
        "${StringDecoder.decode(14752)}$id${StringDecoder.decode(14753)}$sequence" +
            "${StringDecoder.decode(14754)}$adPosition${StringDecoder.decode(14755)}$inLine)"

}
