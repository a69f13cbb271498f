/*
 * Setup message body, which Gson writes under the JSON key config.
 */
package com.welravel.skystore.storecastapi.castchannel

import com.google.gson.annotations.SerializedName

data class Payload(@SerializedName("config") val configuration: Configuration)
