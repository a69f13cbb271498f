/*
 * Wraps a no-argument callback and runs it each time it is invoked.
 */
package com.sky.core.player.sdk.downloads

internal class InvokeCallbackAction(private val callback: Function0<Unit>) : Function0<Unit> {

    override fun invoke() {
        callback()
    }
}
