/*
 * Seek target; -1 offset and index mean no ad group.
 */
package com.comcast.helio.ads.insert

internal data class AdSeekPosition(
    val seekPositionInContentUs: Long,
    val seekPositionInAdGroupUs: Long,
    val adGroupIndex: Int
)
