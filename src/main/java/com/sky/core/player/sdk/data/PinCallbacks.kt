/*
 * Bundles three caller-supplied callbacks for PIN set, override and cancel events.
 */
package com.sky.core.player.sdk.data

class PinCallbacks(
    val onPinSet: (String, Boolean) -> Unit,
    val onOverridePin: () -> Unit,
    val onPinCancelled: () -> Unit
)
