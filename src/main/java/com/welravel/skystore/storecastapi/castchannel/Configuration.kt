/*
 * Gson model reading the JSON key "addons" into an AddonsConfiguration.
 */
package com.welravel.skystore.storecastapi.castchannel

import com.google.gson.annotations.SerializedName

data class Configuration(
    @SerializedName("addons")
    val addonsConfiguration: AddonsConfiguration
)
