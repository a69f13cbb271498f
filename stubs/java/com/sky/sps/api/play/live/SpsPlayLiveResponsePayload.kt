// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.play.live

import com.sky.sps.api.common.payload.SpsFormatPayload
import com.sky.sps.api.play.payload.SpsBasePlayResponsePayload
import com.sky.sps.api.play.payload.SpsEndpointPayloadWithAds
import org.json.JSONObject

/** The answer to a linear (channel) playout request. */
class SpsPlayLiveResponsePayload(json: JSONObject) :
    SpsBasePlayResponsePayload<SpsFormatPayload, SpsEndpointPayloadWithAds>(json, ::SpsFormatPayload, ::SpsEndpointPayloadWithAds) {
    val channelID: String? = json.optString("channelId", null)
    val containsMandatoryPinEvents: Boolean? = if (json.has("containsMandatoryPinEvents")) json.optBoolean("containsMandatoryPinEvents") else null
}
