// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.play.preview

import com.sky.sps.api.play.payload.OvpProtectionType
import com.sky.sps.api.play.payload.SpsEndpointPayloadWithAds
import org.json.JSONObject

/** The answer to a preview playout request. */
class SpsPreviewResponsePayload(json: JSONObject) {
    private val asset: JSONObject = json.optJSONObject("asset") ?: JSONObject()
    private val format: JSONObject = asset.optJSONObject("format") ?: JSONObject()
    val endpointsArray: List<SpsEndpointPayloadWithAds> = asset.optJSONArray("endpoints")?.let { a -> (0 until a.length()).map { SpsEndpointPayloadWithAds(a.getJSONObject(it)) } } ?: emptyList()
    val assetTransport: String? = format.optString("transport", null)
    val assetProtectionType: OvpProtectionType = OvpProtectionType.valueOf(json.optJSONObject("protection")?.optString("type", "NONE") ?: "NONE")
    val assetVcodec: String? = format.optString("vcodec", null)
    val assetAcodec: String? = format.optString("acodec", null)
    val assetContainer: String? = format.optString("container", null)
    val rating: String? = json.optString("rating", null)
    val contentId: String? = json.optString("contentId", null)
}
