package com.welravel.skystore.storecastapi.utils

/** What the Cast analytics events report about the current device and title. */
interface AnalyticsMetadataProvider {
    fun title(): String

    fun modelName(): String

    fun isRented(): Boolean

    /** "true" or "false", as the event metadata carries it. */
    fun hasDiscoveredDevices(): String
}
