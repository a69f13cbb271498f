/*
 * Gson model mapping the JSON key "conviva" to its Conviva configuration.
 */
package com.welravel.skystore.storecastapi.castchannel

import com.google.gson.annotations.SerializedName

data class AddonsConfiguration(
    @SerializedName("conviva")
    val convivaConfiguration: ConvivaConfiguration
)
