/*
 * Describes a message a state cannot handle, carrying the state name and the message name.
 */
package com.sky.core.player.sdk.sessionController.fsm

import strings.StringDecoder

internal class InvalidTransitionException(
    val currentState: String,
    val transition: String
) : IllegalStateException("$currentState${StringDecoder.decode(1568)}$transition") {

}
