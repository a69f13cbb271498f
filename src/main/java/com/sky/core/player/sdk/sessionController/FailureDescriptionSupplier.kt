/*
 * Joins the flag, the error message and the cause into one string; a null message or cause prints
 * as null.
 */
package com.sky.core.player.sdk.sessionController

import app.error.PlayerException

internal class FailureDescriptionSupplier(private val flag: Boolean, private val error: PlayerException) :
    () -> String {
    override fun invoke() =
        "${cl.i_2.a(38623)}$flag${cl.i_2.a(38624)}${error.message}${cl.i_2.a(38625)}${error.cause})"
}
