/*
 * Maps three status-code names to PIN failure reasons.
 */
package com.sky.core.player.sdk.data

enum class PinOvpError(
    val reason: PinOvpReason
) {
    OVP_00019(PinOvpReason.PIN_REQUIRED),
    OVP_00020(PinOvpReason.PIN_INVALID),
    OVP_00101(PinOvpReason.PIN_SERVICE_DOWN);

    companion object {
        /**
         * Compares the code exactly with constant names, e.g. "OVP_00020" gives OVP_00020; null or
         * unmatched codes give null.
         */
        fun fromName(statusCode: String?): PinOvpError? =
            values().firstOrNull { it.name == statusCode }
    }
}
