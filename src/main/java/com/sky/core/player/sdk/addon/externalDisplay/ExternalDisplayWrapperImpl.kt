/*
 * Builds an HdmiDisplayController on the injected scope when start is called, hands it the
 * callback and registers its display listener. The controller and its HDMI receiver share the
 * initialised deferred, so checkForExternalDisplay waits until the receiver has handled a
 * broadcast before it asks the controller for a first state. shutdown unregisters the listener and
 * the receiver, drops the controller and cancels any pending check.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.content.Context
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.internal.util.Logger2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.kodein.di.direct
import org.kodein.di.DI
import org.kodein.di.instance

internal class ExternalDisplayWrapperImpl(private val kodein: DI) : ExternalDisplayWrapper {

    private val initialised: CompletableDeferred<Unit> = CompletableDeferred()
    private var controller: ExternalDisplayManager? = null
    private var checkJob: Job? = null
    private val commonService: AddonConfig by kodein.instance()
    private val scope: CoroutineScope by kodein.instance(cl.i_2.a(40660))

    override fun shutdown() {
        controller?.reset()
        controller?.stop()
        controller = null
        checkJob?.cancel()
    }

    override fun checkForExternalDisplay() {
        checkJob = scope.launch {
            // Suspends until the first broadcast arrives, and the isActive test keeps a check that
            // shutdown cancelled from starting the controller.
            if (!initialised.isCompleted) initialised.await()
            if (isActive) controller?.start()
        }
    }

    override fun start(callback: ExternalDisplayCallback) {
        scope.launch {
            controller = buildController((commonService as AddonConfiguration).context)
            controller?.apply {
                registerCallback(callback)
                release()
            }
        }
    }

    private fun buildController(context: Context): ExternalDisplayManager {
        val m = DisplayManagerMonitor(context)
        val logger: Logger2 = kodein.direct.instance<String, Logger2>(arg = cl.i_2.a(40661))
        return HdmiDisplayController(context, m, initialised, logger)
    }
}
