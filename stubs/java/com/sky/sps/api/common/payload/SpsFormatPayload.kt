// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.common.payload

import org.json.JSONObject

/** The stream's format as the service describes it. */
open class SpsFormatPayload(json: JSONObject?) {
    val colorSpace: String? = json?.optString("colorSpace")?.ifEmpty { null }
}
