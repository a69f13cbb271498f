/*
 * Broadcast receiver that passes one action's boolean extra, false when absent, to a
 * ConnectionListener. It completes the shared initialised deferred once a broadcast has been
 * handled.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred

internal class HDMIReceiver(private val initialised: CompletableDeferred<Unit>) : BroadcastReceiver() {

    private var listener: ConnectionListener? = null

    override fun onReceive(ctxt: Context, receivedIt: Intent) {
        // A matching broadcast without a registered listener is treated as an error.
        if (receivedIt.action == cl.i_2.a(40684)) listener?.onConnectionChanged(receivedIt.getBooleanExtra(cl.i_2.a(40685), false))
            ?: throw IllegalAccessException(cl.i_2.a(40686))
        // Runs for any action, but is skipped when the throw above fires, which leaves checks in
        // ExternalDisplayWrapperImpl suspended.
        if (!initialised.isCompleted) initialised.complete(Unit)
    }

    fun setListener(listener: ConnectionListener) {
        this.listener = listener
    }

    interface ConnectionListener {

        fun onConnectionChanged(connected: Boolean)
    }
}
