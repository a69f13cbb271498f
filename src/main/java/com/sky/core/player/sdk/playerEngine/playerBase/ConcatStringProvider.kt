/*
 * Builds its result on each call as fixed text, then first, then more fixed text, then second.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class ConcatStringProvider(private val first: String, private val second: String) : Function0<String?> {
    override fun invoke(): String {
        return cl.i_2.a(23120) + first + cl.i_2.a(23121) + second
    }
}
