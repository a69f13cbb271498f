// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.downloads.init

import com.sky.sps.api.play.payload.OvpProtectionType
import com.sky.sps.api.play.payload.SpsEndpointPayloadWithAds
import com.sky.sps.api.play.payload.SpsProtectionPayload
import org.json.JSONObject

/** The answer to a download token request. */
class SpsInitDLResponsePayload(json: JSONObject) {
    private val asset: JSONObject = json.optJSONObject("asset") ?: JSONObject()
    private val format: JSONObject = asset.optJSONObject("format") ?: JSONObject()
    val endpointsArray: List<SpsEndpointPayloadWithAds> = asset.optJSONArray("endpoints")?.let { a -> (0 until a.length()).map { SpsEndpointPayloadWithAds(a.getJSONObject(it)) } } ?: emptyList()
    val assetTransport: String? = format.optString("transport", null)
    val assetProtectionType: OvpProtectionType = OvpProtectionType.valueOf(json.optJSONObject("protection")?.optString("type", "NONE") ?: "NONE")
    val assetVcodec: String? = format.optString("vcodec", null)
    val assetAcodec: String? = format.optString("acodec", null)
    val assetContainer: String? = format.optString("container", null)
    val transactionId: String? = json.optString("transactionId", null)
    val rating: String? = json.optString("rating", null)
    val contentID: String? = json.optString("contentId", null)
    val protection: SpsProtectionPayload = SpsProtectionPayload(json.optJSONObject("protection") ?: JSONObject())
}
