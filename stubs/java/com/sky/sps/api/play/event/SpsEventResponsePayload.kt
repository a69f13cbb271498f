// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.play.event

import com.sky.sps.api.common.payload.SpsFormatPayload
import com.sky.sps.api.play.payload.SpsBasePlayResponsePayload
import com.sky.sps.api.play.payload.SpsEndpointPayloadWithAds
import org.json.JSONObject

/** The answer to a single live event playout request. */
class SpsEventResponsePayload(json: JSONObject) :
    SpsBasePlayResponsePayload<SpsFormatPayload, SpsEndpointPayloadWithAds>(json, ::SpsFormatPayload, ::SpsEndpointPayloadWithAds) {
    val contentID: String? = json.optString("contentId", null)
    val durationInMilliSeconds: Long? = if (json.has("durationMs")) json.optLong("durationMs") else null
}
