/*
 * Conviva settings carried inside the Cast setup message's addons configuration.
 */
package com.welravel.skystore.storecastapi.castchannel

import java.net.URL

data class ConvivaConfiguration(
    val applicationName: String,
    val customerKey: String,
    val serviceUrl: URL
)
