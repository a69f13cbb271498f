/*
 * Gson-mapped payload that pairs a string-to-long instruction map with a time-to-live in seconds.
 */
package com.sky.core.player.sdk.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class CdnCapInstructionsData(
    @SerializedName("capInstructions")
    val capInstructions: Map<String, Long> = emptyMap(),
    @SerializedName("timeToLiveSeconds")
    val timeToLiveSeconds: Int
)
