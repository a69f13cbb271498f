// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.play.payload

import com.sky.sps.api.common.payload.SpsFormatPayload
import org.json.JSONObject

internal fun JSONObject.str(name: String): String? = if (isNull(name)) null else optString(name, null)

enum class OvpProtectionType { NONE, PLAYREADY, WIDEVINE, VGC }

enum class SpsThirdParty { COMSCORE, CONVIVA, FREEWHEEL }

/** One place the stream is served from. */
open class SpsEndpointPayloadWithAds(json: JSONObject) {
    val streamUrl: String? = json.str("streamUrl")
    val adsUrl: String? = json.str("adsUrl")
    val cdnIdentifier: String? = json.str("cdn")
}

/** The licence details of a protected stream. */
class SpsProtectionPayload(json: JSONObject) {
    val protectionType: String = json.optString("type", "NONE")
    val assetId: String? = json.str("assetId")
    val licenceToken: String? = json.str("licenceToken")
    val userId: String? = json.str("userId")
    val licenceAcquisitionUrl: String? = json.str("licenceAcquisitionUrl")
    val contentRef: String? = json.str("contentRef")
    val deviceId: String? = json.str("deviceId")
}

/** The heartbeat the service asks for: where, how often, and how many may be missed. */
class SpsHeartbeatPayload(json: JSONObject) {
    val url: String = json.optString("url")
    val frequency: Int = json.optInt("frequency")
    val allowedMissed: Int = json.optInt("allowedMissed")
}

/** The events a play response carries; the heartbeat is the one the client schedules. */
class SpsBasePlayEvents(val heartbeat: SpsHeartbeatPayload?)

/** Parameters to start a heartbeat after a prefetched playout is played. */
class SpsInitHeartbeatParams(
    val prePlayoutId: String,
    val contentToken: String,
    val callType: com.sky.sps.api.common.SpsCallType,
    val contentId: String?,
    val channelId: String?,
)

/** Fields every play response shares. */
open class SpsBasePlayResponsePayload<F : SpsFormatPayload, E : SpsEndpointPayloadWithAds>(
    json: JSONObject,
    formatOf: (JSONObject?) -> F,
    endpointOf: (JSONObject) -> E,
) {
    class AssetPayload<F>(val format: F?)
    class BookMark(val position: Int)
    class Session(val prePlayoutId: String?, val dcmMetadataToken: String?)

    private val asset: JSONObject = json.optJSONObject("asset") ?: JSONObject()
    val endpointsArray: List<E> = asset.optJSONArray("endpoints")?.let { a -> (0 until a.length()).map { endpointOf(a.getJSONObject(it)) } } ?: emptyList()
    val assetProtectionType: OvpProtectionType = OvpProtectionType.valueOf(json.optJSONObject("protection")?.optString("type", "NONE") ?: "NONE")
    val protection: SpsProtectionPayload = SpsProtectionPayload(json.optJSONObject("protection") ?: JSONObject())
    val assetTransport: String? = asset.optJSONObject("format")?.str("transport")
    val assetVcodec: String? = asset.optJSONObject("format")?.str("vcodec")
    val assetAcodec: String? = asset.optJSONObject("format")?.str("acodec")
    val assetContainer: String? = asset.optJSONObject("format")?.str("container")
    val assetPayload: AssetPayload<F> = AssetPayload(formatOf(asset.optJSONObject("format")))
    val bookMark: BookMark? = json.optJSONObject("bookmark")?.let { BookMark(it.optInt("position")) }
    val session: Session? = json.optJSONObject("session")?.let { Session(it.str("prePlayoutId"), it.str("dcmMetadataToken")) }
    val rating: String? = json.str("rating")
    val comscoreUserId: String? = json.optJSONObject("thirdParties")?.optJSONObject("COMSCORE")?.str("userId")
    val comscoreContentId: String? = json.optJSONObject("thirdParties")?.optJSONObject("COMSCORE")?.str("contentId")
    val convivaUserId: String? = json.optJSONObject("thirdParties")?.optJSONObject("CONVIVA")?.str("userId")
    val freewheelContentId: String? = json.optJSONObject("thirdParties")?.optJSONObject("FREEWHEEL")?.str("contentId")
    val freewheelAdCompatibilityEncodingProfile: String? = json.optJSONObject("thirdParties")?.optJSONObject("FREEWHEEL")?.str("adCompatibilityEncodingProfile")
    val freewheelAdCompatibilityLegacyVodSupport: String? = json.optJSONObject("thirdParties")?.optJSONObject("FREEWHEEL")?.str("adCompatibilityLegacyVodSupport")
    val nielsenTrackingType: String? = json.optJSONObject("thirdParties")?.optJSONObject("NIELSEN")?.str("trackingType")
    val adInstructions: String? = json.str("adInstructions")
    val basePlayEvents: SpsBasePlayEvents = SpsBasePlayEvents(json.optJSONObject("events")?.optJSONObject("heartbeat")?.let { SpsHeartbeatPayload(it) })

    override fun toString() = javaClass.simpleName + "(endpoints=" + endpointsArray.size + ", protection=" + assetProtectionType + ")"
}
