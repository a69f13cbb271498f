/*
 * Builds a message from the exception's toString followed by a fixed suffix.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class ExceptionMessageSupplier(val e: Exception) : () -> String { override fun invoke(): String = e.toString() + cl.i_2.a(24068) }
