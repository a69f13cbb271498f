/*
 * Returns one fixed cl.i_2 lookup when invoked; describe looks up another index.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal object ConstantTextSupplier : () -> String { fun describe() = cl.i_2.a(23368); override fun invoke(): String = cl.i_2.a(23369) }
