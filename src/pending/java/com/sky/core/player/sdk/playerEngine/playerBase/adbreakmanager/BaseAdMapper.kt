package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import addata.AdBreak
import ads3.AdData
import androidx.media3.common.util.Q_2
import com.comcast.helio.ads.a_2
import java.net.MalformedURLException

internal sealed class BaseAdMapper : AdBreakMapper {

    /**
     * A null streamUrl stops ad creation with MalformedURLException instead of building an ad
     * without a URL.
     */
    @Throws(MalformedURLException::class)
    private fun requireUrl(originalUrl: String?) =
        originalUrl ?: throw MalformedURLException(cl.i_2.a(33474))

    @Throws(MalformedURLException::class)
    fun createAd(adData: AdData): a_2 =
        a_2(
            adData.identifier,
            requireUrl(adData.streamUrl),
            Q_2.l1(adData.duration),
            getAdMetadata(adData)
        )

    open fun getAdMetadata(adData: AdData): String? = null

    /**
     * The default ID comes from hashCode, so breaks that are equal share an ID. Subclasses may
     * override it.
     */
    open fun getAdBreakId(adBreakData: AdBreak): String = adBreakData.hashCode().toString()
}
