/*
 * Carries per-session ad-tracking values in an immutable data class and renders them as text. The
 * caller must supply the first twenty properties, while the later ones default to null so callers
 * may leave them out. toString visits all thirty properties in constructor order, puts a
 * StringDecoder fragment before each value and ends with a literal parenthesis.
 */
package ads.tracking

import com.sky.core.player.addon.common.session.AddonName
import strings.StringDecoder

/**
 * The generated equals and hashCode cover every constructor property, including the three segment
 * lists and both nested maps. Two sessions whose segments differ only in order are therefore
 * unequal. bingeCount is nullable but has no default, so callers pass null explicitly. Inner
 * values of customProperties may be null, but dataProtection values may not.
 */
data class SessionTrackingData(
    val brand: String,
    val videoDurationInMillis: Long,
    val coppaApplies: Boolean,
    val deviceAdvertisingId: String,
    val deviceAdvertisingIdType: String,
    val deviceAdvertisingTrackingConsent: Boolean,
    val bingeCount: Int?,
    val isMiniPlayer: Boolean,
    val accountSegment: List<String>,
    val contentSegment: List<String>,
    val personaSegment: List<String>,
    val playlist: PlaylistPosition?,
    val location: GeoLocation?,
    val siteSection: String?,
    val genre: String?,
    val caid: String?,

    val fwVcid2: String?,
    val fwCuratorId: String?,
    val brightlineEnabled: Boolean,
    val fwObfuscatedId: String?,
    val appleAppTrackingTransparencyStatus: Int? = null,
    val product: String? = null,
    val syndicator: String? = null,
    val geostation: String? = null,
    val customProperties: Map<AddonName, Map<String, Any?>>? = null,
    val dataProtection: Map<PrivacyRegulation, Map<PrivacyRegulation.PrivacyKey, Any>>? = null,
    val mvpdHash: String? = null,
    val appBrand: String? = null,
    val callSign: String? = null,
    val initialConnection: NetworkType? = null,
) {
    /**
     * Replaces the generated toString. StringBuilder append prints nulls as null, and lists and
     * maps appear through their own toString. Keys 36702 to 36731 rise by one and place one
     * fragment ahead of each field.
     */
    override fun toString(): String = buildString {
        append(StringDecoder.decode(36702))
        append(brand)
        append(StringDecoder.decode(36703))
        append(videoDurationInMillis)
        append(StringDecoder.decode(36704))
        append(coppaApplies)
        append(StringDecoder.decode(36705))
        append(deviceAdvertisingId)
        append(StringDecoder.decode(36706))
        append(deviceAdvertisingIdType)
        append(StringDecoder.decode(36707))
        append(deviceAdvertisingTrackingConsent)
        append(StringDecoder.decode(36708))
        append(bingeCount)
        append(StringDecoder.decode(36709))
        append(isMiniPlayer)
        append(StringDecoder.decode(36710))
        append(accountSegment)
        append(StringDecoder.decode(36711))
        append(contentSegment)
        append(StringDecoder.decode(36712))
        append(personaSegment)
        append(StringDecoder.decode(36713))
        append(playlist)
        append(StringDecoder.decode(36714))
        append(location)
        append(StringDecoder.decode(36715))
        append(siteSection)
        append(StringDecoder.decode(36716))
        append(genre)
        append(StringDecoder.decode(36717))
        append(caid)
        append(StringDecoder.decode(36718))
        append(fwVcid2)
        append(StringDecoder.decode(36719))
        append(fwCuratorId)
        append(StringDecoder.decode(36720))
        append(brightlineEnabled)
        append(StringDecoder.decode(36721))
        append(fwObfuscatedId)
        append(StringDecoder.decode(36722))
        append(appleAppTrackingTransparencyStatus)
        append(StringDecoder.decode(36723))
        append(product)
        append(StringDecoder.decode(36724))
        append(syndicator)
        append(StringDecoder.decode(36725))
        append(geostation)
        append(StringDecoder.decode(36726))
        append(customProperties)
    append(StringDecoder.decode(36727))
    append(dataProtection)
    append(StringDecoder.decode(36728))
    append(mvpdHash)
        append(StringDecoder.decode(36729))
        append(appBrand)
        append(StringDecoder.decode(36730))
        append(callSign)
        append(StringDecoder.decode(36731))
        append(initialConnection)
        // The closing parenthesis is a plain character, not a decoded fragment.
        append(')')
    }
}
