/*
 * Enumerates features, each paired with a fixed string value.
 */
package com.welravel.skystore.support.features

enum class FeatureSet(val value: String) {
    CHROMECAST("Chromecast"),
    ACT_AS_PLAYER("ActAsPlayer"),
    /**
     * This string value differs from the constant's name.
     */
    OS_VERSION_UPDATE("OSVersionDecommissioningRequired")
}
