// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.play.vod

import com.sky.sps.api.common.payload.SpsFormatPayload
import com.sky.sps.api.play.payload.SpsBasePlayResponsePayload
import com.sky.sps.api.play.payload.SpsEndpointPayloadWithAds
import org.json.JSONObject

/** The answer to a VOD playout request. */
class SpsPlayVodResponsePayload(json: JSONObject) :
    SpsBasePlayResponsePayload<SpsFormatPayload, SpsEndpointPayloadWithAds>(json, ::SpsFormatPayload, ::SpsEndpointPayloadWithAds) {
    val contentID: String? = json.optString("contentId", null)
}
