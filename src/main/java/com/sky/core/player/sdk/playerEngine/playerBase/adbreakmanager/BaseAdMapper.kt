/*
 * Base for the sealed mappers: createAd builds a player Ad from AdData, converting duration with
 * Util.msToUs (1500 ms becomes 1500000 µs). It throws MalformedURLException when streamUrl is
 * null. Metadata defaults to null, and the break ID defaults to the data's hashCode as text.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import ads3.AdData
import androidx.media3.common.util.Util
import com.comcast.helio.ads.Ad
import java.net.MalformedURLException

internal sealed class BaseAdMapper : AdBreakMapper {

    @Throws(MalformedURLException::class)
    private fun requireUrl(originalUrl: String?) =
        originalUrl ?: throw MalformedURLException(cl.i_2.a(33474))

    @Throws(MalformedURLException::class)
    fun createAd(adData: AdData): Ad =
        Ad(
            adData.identifier,
            requireUrl(adData.streamUrl),
            Util.msToUs(adData.duration),
            getAdMetadata(adData)
        )

    open fun getAdMetadata(adData: AdData): String? = null

    open fun getAdBreakId(adBreakData: AdBreakData): String = adBreakData.hashCode().toString()
}
