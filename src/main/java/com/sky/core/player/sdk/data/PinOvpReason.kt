/*
 * Lists the three PIN failure reasons that PinOvpError codes map to.
 */
package com.sky.core.player.sdk.data

enum class PinOvpReason {
    PIN_REQUIRED,
    PIN_INVALID,
    PIN_SERVICE_DOWN
}
