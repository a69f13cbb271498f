package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import addata.AdBreak
import ads3.AdData
import com.comcast.helio.ads.b_2

internal interface AdBreakMapper {
    var adBreakErrorListener: (AdBreak, Exception) -> Unit
    var adErrorListener: (AdBreak, AdData, Exception) -> Unit
    /**
     * Returns key and break pairs. Callers may omit signal, and it then defaults to null.
     */
    fun mapAdBreaks(adBreaks: List<AdBreak>, signal: Pair<Long, String>? = null): List<Pair<b_2, AdBreak>>
}
