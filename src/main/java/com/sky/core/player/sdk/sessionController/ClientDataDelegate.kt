/*
 * Builds ad session tracking data on every property read. It combines the user's ad request
 * context from SessionMetadata with the asset's duration and genre, the analytics custom
 * properties, and the device's current network transport. getValue is the delegate entry point: it
 * returns null when no user metadata is set, and otherwise copies each context field into
 * SessionTrackingData, calling getNetworkType to fill the initial connection. Nothing is cached
 * between reads, so each read reflects the metadata and connectivity at that moment.
 */
package com.sky.core.player.sdk.sessionController

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import ads.tracking.NetworkType
import ads.tracking.SessionTrackingData
import com.sky.core.player.addon.common.metadata.AvailabilityMetadata
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.toGeoPoint
import com.sky.core.player.sdk.util.getActiveNetworkCapabilities
import strings.StringDecoder
import kotlin.reflect.KProperty
import kotlin.time.Duration.Companion.minutes

/**
 * Property delegate that builds [SessionTrackingData] from the given [Context] and
 * [SessionMetadata] on each read.
 */
class ClientDataDelegate(
    private val context: Context,
    private val sessionMetadata: SessionMetadata,
) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): SessionTrackingData? {
        // The whole result hangs on userMetadata, so a session without it yields null even when
        // asset metadata and analytics properties are present.
        return sessionMetadata.userMetadata?.let { adRequestContext ->

            val brand = adRequestContext.brand
            // Duration is taken from the asset only when it is AvailabilityMetadata. A missing
            // asset or any other metadata type falls back to 10 minutes, which is 600000 ms.
            val duration =
                sessionMetadata.assetMetadata?.let {
                    if (it is AvailabilityMetadata)
                        it.durationInMilliseconds
                    else null
                } ?: 10.minutes.inWholeMilliseconds

            val coppaApplies = adRequestContext.coppaApplies

            val deviceAdvertisingID = adRequestContext.deviceAdvertisingId
            val deviceAdvertisingIDType = adRequestContext.deviceAdvertisingIdType
            val deviceAdvertisingTrackingConsent = adRequestContext.deviceAdvertisingTrackingConsent

            val bingeCount = adRequestContext.bingeCount
            val isMiniPlayer = adRequestContext.isMiniPlayer
            val accountSegment = adRequestContext.accountSegment
            val contentSegmentItems = adRequestContext.contentSegment
            val personaSegment = adRequestContext.personaSegment
            val playlist = adRequestContext.playlist
            // The location is converted with toGeoPoint only when present, so a missing location
            // stays null.
            val location = adRequestContext.location?.toGeoPoint()
            val siteSection = adRequestContext.siteSection

            // Unlike duration, genre is read from any asset metadata type, and it is null only
            // when there is no asset metadata.
            val genre = sessionMetadata.assetMetadata?.genre

            val caid = adRequestContext.caid

            val fwVcid2 = adRequestContext.fwVcid2
            val customerId = adRequestContext.fwCuratorId
            val enableBrightLine: Boolean = adRequestContext.enableBrightline
            val obfuscatedCustomerId = adRequestContext.fwObfuscatedId
            val product = adRequestContext.product
            val domainAnalyticsProperties = sessionMetadata.analyticsCustomProperties
            val dataProtection = adRequestContext.dataProtection
            val mvpdHash = adRequestContext.mvpdHash
            val appBrand = adRequestContext.appBrand
            val coveragePlanId = adRequestContext.callSign
            // Connectivity is queried at build time, so repeated reads can report different
            // initial connections if the network changes.
            val networkType = getNetworkType()
            val geostation = adRequestContext.geostation
            val syndicator = adRequestContext.syndicator
            SessionTrackingData(
                brand = brand,
                videoDurationInMillis = duration,
                coppaApplies = coppaApplies,
                deviceAdvertisingId = deviceAdvertisingID,
                deviceAdvertisingIdType = deviceAdvertisingIDType,
                deviceAdvertisingTrackingConsent = deviceAdvertisingTrackingConsent,
                bingeCount = bingeCount,
                isMiniPlayer = isMiniPlayer,
                accountSegment = accountSegment,
                contentSegment = contentSegmentItems,
                personaSegment = personaSegment,
                playlist = playlist,
                location = location,
                siteSection = siteSection,
                genre = genre,
                caid = caid,
                fwCuratorId = customerId,
                fwVcid2 = fwVcid2,
                fwObfuscatedId = obfuscatedCustomerId,
                product = product,
                dataProtection = dataProtection,
                syndicator = syndicator,
                geostation = geostation,
                customProperties = domainAnalyticsProperties,
                brightlineEnabled = enableBrightLine,
                mvpdHash = mvpdHash,
                appBrand = appBrand,
                callSign = coveragePlanId,
                initialConnection = networkType,
            )
        }
    }

    /**
     * Maps the active network's transports to a NetworkType. Wi-Fi is checked before cellular, so
     * a network reporting both transports yields WIFI. No active capabilities, or any other
     * transport, yields null.
     */
    private fun getNetworkType(): NetworkType? {
        // The service returned for the decoded name is cast with a plain as, so a result that is
        // not a ConnectivityManager throws here instead of returning null.
        val connectivityManager =
            context.getSystemService(StringDecoder.decode(39720)) as ConnectivityManager

        // A missing active network ends the lookup early with null rather than reaching the
        // transport checks.
        val nc = connectivityManager.getActiveNetworkCapabilities() ?: return null

        return when {
            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
            else -> null
        }
    }

    companion object {
        @Suppress("ConstPropertyName")
        const val serialVersionUID = 0L
    }
}
